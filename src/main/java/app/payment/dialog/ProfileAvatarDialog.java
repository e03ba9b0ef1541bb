/*
 * Collects a name and an avatar for a new profile and passes both to TeacherDialog, which creates
 * the profile. The avatar grid and its holders share selectedIndex: a tap on a cell moves the
 * selection and rebinds the old and new cells. The New button rejects an empty name with an alert.
 * Otherwise it fills a TeacherDialog and hides the keyboard. About 100 ms later it gives that
 * dialog a dismiss listener that closes this one too, and shows it if an activity is still
 * attached.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;

public class ProfileAvatarDialog extends PopupDialog {
    public RecyclerView recyclerView;
    public AvatarAdapter adapter;
    /**
     * Drawable resource names, resolved by name at bind time; the entry at selectedIndex becomes
     * TeacherDialog.avatarName.
     */
    public String[] avatarDrawables = new String[] {
        "icon_ava1", "icon_ava2", "icon_ava3", "icon_ava4", "icon_ava5", "icon_ava6"
    };
    /**
     * Index into avatarDrawables; it starts at 0, so a user who taps no cell gets the first
     * avatar.
     */
    public int selectedIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_profile_new, container, false);
        EditText nameView;
        final View cancelButton;
        View newButton;
        setupClickListeners(view);
        cancelButton = view.findViewById(R.id.btn_cancel);
        newButton = view.findViewById(R.id.btn_new);
        nameView = view.findViewById(R.id.text_name);

        TouchFeedback.attachPressFeedbackAll(cancelButton, newButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileAvatarDialog.this.dismissSafely();
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name made of spaces passes. The alert has
                // fixed text and no confirm button, and the return keeps the teacher step from
                // opening.
                if (nameView.getText().length() == 0) {
                    ProfileAvatarDialog.this.playSounds("popup_inputname");
                    MessageDialog dialog = new MessageDialog();
                    dialog.closeLabel = "\u0110\u1ed3ng \u00fd";
                    dialog.setLogoResource(R.drawable.icon_alert);
                    dialog.title = "Ch\u00fa \u00fd";
                    dialog.description = "Vui l\u00f2ng nh\u1eadp t\u00ean c\u1ee7a b\u00e9";
                    dialog.showConfirm = false;
                    dialog.show(ProfileAvatarDialog.this.getFragmentManager(), "dialog");
                    return;
                }

                TeacherDialog teacherPopup = new TeacherDialog();
                // The cancelable flag is passed on, so a flow that cannot be cancelled here cannot
                // be cancelled in the teacher step either. TeacherDialog also reads this flag to
                // decide whether to delete the profile that was active before.
                teacherPopup.setCancelable(ProfileAvatarDialog.this.isCancelable());
                teacherPopup.profileName = nameView.getText().toString();
                // The avatar name is read at tap time, so it reflects the last cell picked.
                teacherPopup.avatarName = ProfileAvatarDialog.this.avatarDrawables[ProfileAvatarDialog.this.selectedIndex];

                ProfileAvatarDialog.this.hideKeyboard(nameView);

                Handler handler = new Handler();

                // the teacher picker opens shortly after the keyboard is hidden; this dialog closes with it
                Runnable showTask = new Runnable() {
                    @Override
                    public void run() {
                        teacherPopup.dismissListener = new PopupDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                try {
                                    ProfileAvatarDialog.this.dismissSafely();
                                    return;
                                } catch (Exception ignored) {
                                    return;
                                }
                            }
                        };
                        // If this dialog has no activity when the delay ends, the teacher step is
                        // skipped.
                        if (ProfileAvatarDialog.this.getActivity() != null) {
                            teacherPopup.show(ProfileAvatarDialog.this.getActivity().getSupportFragmentManager(), "choose teacher");
                        }
                    }
                };
                handler.postDelayed(showTask, 100);
            }
        });

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three columns over six avatars give two rows of three.
        int columns = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new AvatarAdapter();
        recyclerView.setAdapter(this.adapter);

        playSounds("popup_create");

        // When the dialog is not cancelable the cancel button is removed, leaving New as the only
        // way forward.
        if (!this.isCancelable()) cancelButton.setVisibility(View.GONE);
        return view;
    }

    public class AvatarAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ProfileAvatarDialog.this.getLayoutInflater().inflate(R.layout.item_avatar, parent, false);
            return new AvatarHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AvatarHolder item = (AvatarHolder) holder;
            // The bound position is kept so onClick knows which avatar was tapped.
            item.position = position;
            // getIdentifier returns the id of the drawable named in avatarDrawables, or 0 when no
            // drawable has that name.
            int resId = ProfileAvatarDialog.this.getResources().getIdentifier(ProfileAvatarDialog.this.avatarDrawables[position], "drawable", item.itemView.getContext().getPackageName());
            item.avatarImage.setImageResource(resId);
            // bg_ava1 marks the selected cell and bg_ava2 every other cell.
            item.backgroundView.setBackgroundResource(ProfileAvatarDialog.this.selectedIndex == position ? R.drawable.bg_ava1 : R.drawable.bg_ava2);
        }

        @Override
        public int getItemViewType(int position) {
            // All cells use one layout, so a single view type is enough.
            return 1;
        }

        @Override
        public int getItemCount() {
            return ProfileAvatarDialog.this.avatarDrawables.length;
        }
    }

    public class AvatarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public ImageView avatarImage;
        public View backgroundView;

        public AvatarHolder(View itemView) {
            super(itemView);
            TouchFeedback.attachPressFeedback(itemView);
            itemView.setOnClickListener(this);
            this.avatarImage = (ImageView) itemView.findViewById(R.id.image_avatar);
            this.backgroundView = itemView.findViewById(R.id.background_view);
        }

        @Override
        public void onClick(View v) {
            // Both the old and the new cell are rebound, so only one shows bg_ava1. Example: with
            // selectedIndex 0, tapping cell 4 sets it to 4, then rebinds cell 0 with bg_ava2 and
            // cell 4 with bg_ava1. Tapping the cell that is already selected notifies the same
            // item twice.
            int lastIndex = ProfileAvatarDialog.this.selectedIndex;
            ProfileAvatarDialog.this.selectedIndex = this.position;
            ProfileAvatarDialog.this.adapter.notifyItemChanged(lastIndex);
            ProfileAvatarDialog.this.adapter.notifyItemChanged(this.position);
        }
    }
}
