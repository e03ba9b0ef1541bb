/*
 * Lists the stored profiles in a two-column grid and switches the active profile on a tap. In
 * delete mode a tap instead asks for confirmation before deleting that profile. The delete button
 * flips deleteMode, which onBindViewHolder reads to show each cell's delete button and
 * ProfileHolder.onClick reads to choose between switching and deleting. The New button opens
 * ProfileAvatarDialog over this list. While resumed, the dialog observes AppStore, and a Profile
 * event rebinds every cell from the Realm results held in profiles.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppStore;
import app.backend.ProfileDeleteTask;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Observable;
import java.util.Observer;

public class ProfileListDialog extends PopupDialog implements Observer {
    public ProfileAdapter adapter;
    public RecyclerView recyclerView;
    public Button deleteButton;
    /**
     * All RealmProfile rows from the default Realm. The adapter reads size and items from these
     * results on every bind instead of keeping its own copy.
     */
    public RealmResults<RealmProfile> profiles;
    /**
     * False until the delete button is first pressed; each press flips it.
     */
    public boolean deleteMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_profiles, container, false);
        setupClickListeners(view);
        
        // RealmResults from findAll are live on a looper thread, so a later rebind reads rows
        // added or deleted after this query.
        Realm realmInstance = Realm.getDefaultInstance();
        this.profiles = realmInstance.where(RealmProfile.class).findAll();
        
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        final int columns = 2;
        final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new ProfileAdapter();
        this.recyclerView.setAdapter(this.adapter);
        
        this.deleteButton = view.findViewById(R.id.btn_delete);
        final View newButton = view.findViewById(R.id.btn_new);

        TouchFeedback.attachPressFeedbackAll(this.deleteButton, newButton);
        
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // After the flip, the label switches between two fixed texts, and
                // notifyDataSetChanged rebinds every cell so its delete button appears or hides.
                ProfileListDialog.this.deleteMode = !ProfileListDialog.this.deleteMode;
                ProfileListDialog.this.deleteButton.setText(ProfileListDialog.this.deleteMode ? "Xong" : "X\u00f3a");
                ProfileListDialog.this.adapter.notifyDataSetChanged();
            }
        });
        
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // A profile created from there reaches this list through the Profile event that
                // TeacherDialog sends.
                new ProfileAvatarDialog().show(ProfileListDialog.this.getFragmentManager(), "new profile");
            }
        });
        
        this.playSounds("popup_account");
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The observer is held only between onResume and onPause, so events sent while the dialog
        // is paused do not rebind the grid.
        AppStore.INSTANCE.deleteObserver(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppStore.INSTANCE.addObserver(this);
    }
    
    public void update(final Observable observable, final Object data) {
        // data is cast to StateEvent, so any argument AppStore sends must be one. Events other
        // than Profile are ignored.
        if (observable == AppStore.INSTANCE && (AppStore.StateEvent)data == AppStore.StateEvent.Profile) {
            this.adapter.notifyDataSetChanged();
        }
    }
    
    public class ProfileAdapter extends RecyclerView.Adapter
    {
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = ProfileListDialog.this.getLayoutInflater().inflate(R.layout.item_profile, parent, false);
            return new ProfileHolder(view);
        }
        
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ProfileHolder item = (ProfileHolder)holder;
            // position indexes straight into the query results, so it is valid only while
            // getItemCount matches their size.
            final RealmProfile profile = ProfileListDialog.this.profiles.get(position);
            // The profile is stored on the holder so a later tap acts on the row shown in that
            // cell.
            item.profile = profile;
            item.nameText.setText(profile.getName());
            // An invisible button keeps its space, so
            // cells keep their size when the mode toggles.
            item.deleteButton.setVisibility(ProfileListDialog.this.deleteMode ? View.VISIBLE : View.INVISIBLE);
            // When no drawable has the stored avatar name, getIdentifier returns 0 and the image
            // is left as it was.
            final int id = ProfileListDialog.this.getResources().getIdentifier(profile.getAvatar(), "drawable", item.itemView.getContext().getPackageName());
            if (id != 0) {
                item.avatarImage.setImageResource(id);
            }
            // the active profile is highlighted
            item.avatarImage.setBackgroundResource((profile.getId() == AppStore.INSTANCE.profile.getId()) ? R.drawable.bg_ava1 : R.drawable.bg_ava2);
        }
        
        public int getItemViewType(final int position) {
            return 1;
        }
        
        public int getItemCount() {
            return ProfileListDialog.this.profiles.size();
        }
    }
    
    /**
     * Holds one cell's views and the profile bound to it; a tap on the cell is routed to onClick.
     */
    public class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RealmProfile profile;
        public ImageView avatarImage;
        public TextView nameText;
        public ImageButton deleteButton;

        public ProfileHolder(final View itemView) {
            super(itemView);
            TouchFeedback.attachPressFeedback(itemView);
            itemView.setOnClickListener(this);
            this.avatarImage = itemView.findViewById(R.id.image_avatar);
            this.nameText = itemView.findViewById(R.id.text_name);
            // The holder adds no listener to this button and only changes its visibility; deletion
            // starts from the cell's own click.
            this.deleteButton = itemView.findViewById(R.id.btn_delete);
        }
        
        public void onClick(final View v) {
            // The switch has only a default branch, so every click takes the same path.
            switch (v.getId()) {
                default: {
                    // In delete mode a tap never switches profiles; it shows either a refusal or a
                    // confirmation.
                    if (ProfileListDialog.this.deleteMode) {
                        // the last remaining profile cannot be deleted
                        if (ProfileListDialog.this.profiles.size() < 2) {
                            final MessageDialog dialog = new MessageDialog();
                            dialog.closeLabel = "\u0110\u1ed3ng \u00fd";
                            dialog.showConfirm = false;
                            dialog.setLogoResource(R.drawable.icon_alert);
                            dialog.title = "X\u00f3a t\u00e0i kho\u1ea3n";
                            dialog.description = "B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a t\u00e0i kho\u1ea3n h\u1ecdc duy nh\u1ea5t.";
                            dialog.show(ProfileListDialog.this.getFragmentManager(), "can not delete");
                            break;
                        }
                        // With two or more profiles, deletion needs a confirm, and the dialog's
                        // listener does the work.
                        ProfileListDialog.this.playSounds("popup_del");
                        final MessageDialog dialog = new MessageDialog();
                        dialog.closeLabel = "B\u1ecf qua";
                        dialog.confirmLabel = "X\u00f3a";
                        dialog.title = "X\u00f3a t\u00e0i kho\u1ea3n";
                        dialog.description = "B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a t\u00e0i kho\u1ea3n h\u1ecdc n\u00e0y kh\u00f4ng?";
                        dialog.setLogoResource(R.drawable.icon_alert);
                        dialog.listener = new MessageDialog.MessageDialogListener() {
                            // The result callback is left empty; only onConfirm acts.
                            @Override
                            public void onResult(final int result) {
                            }
                            
                            @Override
                            public void onConfirm() {
                                // The profile id is captured when the user confirms and is handed
                                // to ProfileDeleteTask through runWhenReady. The list is rebound
                                // at once, and again on any later Profile event.
                                AppStore.INSTANCE.runWhenReady(new ProfileDeleteTask(AppStore.INSTANCE, ProfileHolder.this.profile.getId()));
                                ProfileListDialog.this.adapter.notifyDataSetChanged();
                            }
                        };
                        // showConfirm set to true adds the confirm button that leads to onConfirm.
                        dialog.showConfirm = true;
                        dialog.show(ProfileListDialog.this.getFragmentManager(), "dialog");
                        break;
                    }
                    // Outside delete mode, a tap makes this cell's profile active and closes the
                    // list.
                    AppStore.INSTANCE.switchProfile(this.profile.getId());
                    ProfileListDialog.this.dismissSafely();
                    break;
                }
            }
        }
    }
}
