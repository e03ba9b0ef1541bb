/*
 * Picks a teacher, whose key is stored as a profile's language, in one of two modes chosen by
 * profileName. When ProfileAvatarDialog supplies a name, New writes a RealmProfile with the next
 * free id, the name, the avatar and the selected key, then announces it and makes it active. With
 * no name, the dialog edits the current profile and each tap applies the chosen key at once. The
 * four static arrays are parallel and indexed by selectedIndex, which the grid's holders update. A
 * tap also plays that teacher's greeting and stops the one it started before; a prompt sound plays
 * one second after the view is built.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppStore;
import app.backend.ProfileDeleteTask;
import app.backend.ProfileLanguageSetter;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;

import java.util.ArrayList;

public class TeacherDialog extends PopupDialog {

    public RecyclerView recyclerView;

    public TeacherAdapter adapter;

    /**
     * Null selects the edit mode; otherwise the caller sets it before show.
     */
    public String profileName;

    /**
     * Drawable name chosen in ProfileAvatarDialog, stored as is on the new profile.
     */
    public String avatarName;

    /**
     * Index shared by all four arrays; it stays 0 unless edit mode finds the active key or a cell
     * is tapped.
     */
    public int selectedIndex = 0;

    public Integer greetingSoundId;

    /**
     * The arrays below are parallel: entry i of each describes the same teacher. getItemCount
     * takes this array's length, so all four must keep the same length and order.
     */
    public static final String[] avatarDrawables = new String[] {
            "ava_hn_male", "ava_hn_female", "ava_hcm_male", "ava_hcm_female"
    };

    public static final String[] teacherNames = new String[] {
            "Th\u1ea7y Minh Khoa", "C\u00f4 Lan Hoa", "Th\u1ea7y B\u1ea3o", "C\u00f4 Mai Linh"
    };

    /**
     * Keys stored as RealmProfile.language and joined to hello_ to name the greeting sound.
     */
    public static final String[] teacherKeys = new String[] {
            "hn_male", "hn_female", "hcm_male", "hcm_female"
    };

    public static final String[] teacherCities = new String[] {
            "H\u00e0 N\u1ed9i", "H\u00e0 N\u1ed9i", "TP H\u1ed3 Ch\u00ed Minh", "TP H\u1ed3 Ch\u00ed Minh"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Button cancelButton;
        final Button newButton;
        View view = inflater.inflate(R.layout.dialog_profile_teacher, container, false);
        setupClickListeners(view);
        cancelButton = view.findViewById(R.id.btn_cancel);
        newButton = view.findViewById(R.id.btn_new);

        TouchFeedback.attachPressFeedbackAll(cancelButton, newButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherDialog.this.dismissSafely();
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active profile is captured before the switch, so its id is still at hand for
                // the delete below.
                RealmProfile currentProfile = AppStore.INSTANCE.profile;
                String language = TeacherDialog.teacherKeys[TeacherDialog.this.selectedIndex];
                String profileName = TeacherDialog.this.profileName;
                String avatarName = TeacherDialog.this.avatarName;

                Realm instance = Realm.getDefaultInstance();
                // max returns null when no profile is stored, which gives id 1. With ids 1, 2 and
                // 5 stored it returns 5, and the new id is 6.
                Number maxId = instance.where(RealmProfile.class).max("id");

                // the new profile takes the next id after the highest stored one
                int newId = 1;
                if (maxId != null) {
                    newId = maxId.intValue() + 1;
                }

                RealmProfile profile = new RealmProfile();
                profile.id = newId;
                profile.language = language;
                profile.name = profileName;
                profile.avatar = avatarName;
                // copyToRealm must run inside a write transaction. The committed row is a copy,
                // and profile keeps the values set above.
                instance.beginTransaction();
                instance.copyToRealm(profile);
                instance.commitTransaction();

                // Observers such as ProfileListDialog rebind their lists on this Profile event.
                AppStore.INSTANCE.notifyState(AppStore.StateEvent.Profile);
                // Switching happens only after the commit, using the id computed above.
                AppStore.INSTANCE.switchProfile(profile.id);

                // When the flow cannot be cancelled, the profile that was active on entry is
                // handed to ProfileDeleteTask, so the new profile takes its place.
                if (!TeacherDialog.this.isCancelable()) {
                    AppStore.INSTANCE.runWhenReady(new ProfileDeleteTask(AppStore.INSTANCE, currentProfile.getId()));
                }

                TeacherDialog.this.dismissSafely();
            }
        });

        this.recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        int columns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new TeacherAdapter();
        recyclerView.setAdapter(this.adapter);

        // without a profile name the dialog only changes the teacher of the current profile
        if (this.profileName == null) {
            newButton.setVisibility(View.GONE);
            String activeLanguage = AppStore.INSTANCE.profile.getLanguage();

            // The keys are distinct, so at most one index matches. An unknown key leaves
            // selectedIndex as it was, which is 0 on first build.
            for (int i = 0; i < teacherKeys.length; i++) {
                if (StringUtils.equals(teacherKeys[i], activeLanguage)) {
                    this.selectedIndex = i;
                }
            }

            // In edit mode the cancel button is relabelled, and pressing it closes the dialog with
            // the changes already applied.
            cancelButton.setText("Xong");
        }

        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                TeacherDialog.this.playSounds("popup_teacher");
            }
        };
        // On the dialog's queue, so a dialog closed within the second plays no greeting.
        this.scheduler.postDelayed(showTask, 1000);

        // A dialog that cannot be cancelled loses its cancel button.
        if (!this.isCancelable()) cancelButton.setVisibility(View.GONE);
        return view;
    }

    public class TeacherAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = TeacherDialog.this.getLayoutInflater().inflate(R.layout.item_teacher, parent, false);
            return new TeacherHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TeacherHolder item = (TeacherHolder) holder;
            // The position is kept on the holder for onClick.
            item.position = position;

            int resId = TeacherDialog.this.getResources().getIdentifier(TeacherDialog.avatarDrawables[position], "drawable", item.itemView.getContext().getPackageName());
            item.avatarImage.setImageResource(resId);
            // bg_ava1 goes behind the selected teacher and bg_ava2 behind the rest.
            item.avatarImage.setBackgroundResource(TeacherDialog.this.selectedIndex == position ? R.drawable.bg_ava1 : R.drawable.bg_ava2);
            // Name and city come from the arrays at the same position as the avatar.
            item.nameText.setText(TeacherDialog.teacherNames[position]);
            item.cityText.setText(TeacherDialog.teacherCities[position]);
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return TeacherDialog.avatarDrawables.length;
        }
    }

    public class TeacherHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;

        public ImageView avatarImage;

        public TextView nameText;

        public TextView cityText;

        public TeacherHolder(View itemView) {
            super(itemView);
            TouchFeedback.attachPressFeedback(itemView);
            itemView.setOnClickListener(this);
            this.avatarImage = itemView.findViewById(R.id.image_avatar);
            this.nameText = itemView.findViewById(R.id.text_name);
            this.cityText = itemView.findViewById(R.id.text_language);
        }

        @Override
        public void onClick(View v) {
            // The previously selected cell and the tapped cell are both rebound to move the
            // highlight.
            int lastIndex = TeacherDialog.this.selectedIndex;
            TeacherDialog.this.selectedIndex = this.position;
            TeacherDialog.this.adapter.notifyItemChanged(lastIndex);
            TeacherDialog.this.adapter.notifyItemChanged(this.position);

            // In edit mode a tap applies at once, with no confirm step. The new key goes to
            // ProfileLanguageSetter, and observers get a Language event.
            if (TeacherDialog.this.profileName == null) {
                AppStore.INSTANCE.runWhenReady(new ProfileLanguageSetter(AppStore.INSTANCE, TeacherDialog.teacherKeys[TeacherDialog.this.selectedIndex]));
                AppStore.INSTANCE.notifyState(AppStore.StateEvent.Language);
            }

            // stop the previous greeting before playing the one of the selected teacher
            int index = TeacherDialog.this.selectedIndex;
            // greetingSoundId is the id returned by the previous playSound call and is null before the
            // first tap. Only that one sound is stopped.
            if (TeacherDialog.this.greetingSoundId != null) {
                // stopAll takes a list, so the single id is wrapped in one.
                ArrayList<Integer> soundIds = new ArrayList<Integer>();
                soundIds.add(TeacherDialog.this.greetingSoundId);
                SoundPlayer.instance.stopAll(soundIds);
            }

            // The returned id is kept for the next tap. Example: tapping cell 2 plays
            // hello_hcm_male.
            TeacherDialog.this.greetingSoundId = SoundPlayer.instance.playSound(new StringBuilder().append("hello_").append(TeacherDialog.teacherKeys[index]).toString());
        }
    }
}
