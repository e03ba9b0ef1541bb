/*
 * Plays asset sounds with MediaPlayer and tracks each live player in players under its hashCode,
 * which playSound returns as the id. A player is released and unmapped by onCompletion, by
 * stopAll, or for non-looping sounds by a delayed release posted on handler. handler and players
 * are not set in this class; they must be assigned before playSound, setVolume or stopAll.
 */
package app.backend;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer implements MediaPlayer.OnCompletionListener{

    public static final SoundPlayer instance= new SoundPlayer();

    public Handler handler;
    public Map<Integer,MediaPlayer> players;
    public float volume = 1;

    /**
     * Plays a sound from the assets, preferring the profile's sound folder and falling back
     * to the shared "Sounds" folder when no duration is known for it.
     * Returns the id of the started player, or 0 if it could not be started.
     */
    public Integer playSound(final String name){
        final long offset;
        final long length;
        AssetFileDescriptor fd = null;
        MediaPlayer player = null;
        try {
            // Duration keys drop the 7-character "Sounds/" prefix: for name tap the language key
            // is <lang>/tap.mp3, and with no duration there the shared Sounds/tap.mp3 is used.
            String n=  "Sounds/"+AppStore.INSTANCE.profile.getLanguage()+"/"+name+".mp3";
            String redirect = "Sounds/"+name+".mp3";
            if(getDuration(n.substring(7))==0) n=redirect;
            // The duration is read after the fallback, so it matches the chosen file.
            final long duration = getDuration(n.substring("Sounds/".length()));
            // Names starting with Data are opened as given plus .mp3, keeping the duration found
            // above.
            if(name.startsWith("Data")) n=name+".mp3";
            AssetManager am = AssetReader.instance.context.getAssets();
            try{
                final AssetFileDescriptor descriptor = am.openFd(n);

                if(descriptor!=null) fd = descriptor;
            }catch(Exception e){
            }
            // Any open failure, such as a missing file, returns 0 without creating a player.
            if(fd==null) return 0;
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            offset = fd.getStartOffset();
            length = fd.getLength();
            player = new MediaPlayer();
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this);
            player.setDataSource(fileDescriptor, offset, length);
            player.prepare();
            player.start();
            final MediaPlayer finalPlayer = player;
            // The same hashCode is recomputed in onCompletion to remove the entry.
            final Integer playerId = finalPlayer.hashCode();
            players.put(playerId,player);
            if(name.startsWith("bg_")) player.setLooping(true);
            if(!player.isLooping()) {
                // Non-looping players are also released duration + 1000 ms after start, the
                // duration being taken as milliseconds; with no known duration that is after 1 s.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalPlayer.release();
                        if (players.containsKey(playerId))
                            players.remove(playerId);
                    }
                }, duration + 1000L);
            }
            return playerId;
        }catch(Exception e){
            // A player that fails before its id is returned is released, as no caller could stop it.
            if(player != null) player.release();
        }finally{
            if(fd != null)
            {
                try{
                    // MediaPlayer permits closing the descriptor once setDataSource has returned,
                    // and this also runs on every failure path.
                    fd.close();
                }catch (Exception e){}
            }
        }
        return 0;
    }


    /**
     * Existing players change volume at once, but the stored volume used by new players updates
     * 100 ms later on a Handler of the calling thread, so a sound started in between gets the old
     * level.
     */
    public void setVolume(final float vol){
        final Handler handler =new Handler();
        List<Runnable> runnables = new ArrayList<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                volume = vol;
            }
        };
        runnables.add(runnable);
        handler.postDelayed(runnable, 100L);
        Collection<MediaPlayer> currentPlayers = players.values();
        for(MediaPlayer player: currentPlayers){
            try{
                player.setVolume(vol,vol);
            }catch(Exception e){

            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping players stay mapped until released through stopAll.
        if(mp.isLooping()) return;
        mp.release();
        final Integer playerId = mp.hashCode();
        players.remove(playerId);
    }
    public HashMap<String, Double> durations;
    public SoundPlayer(){
    }

    public int getDuration(String sound){
        // Stored values are truncated to int, so 1234.9 gives 1234; a null map or unknown sound
        // gives 0.
        return durations!=null && durations.containsKey(sound)?((int) durations.get(sound).doubleValue()):
                0;
    }
    public void stopAll(List<Integer> players) {
        if(players==null) return;
        // Ids not in the map are skipped; this.players is the field, shadowed by the parameter.
        for(Integer player:players) {
            try{
                MediaPlayer p = this.players.get(player);
                if(p!=null)
                {
                    p.release();
                    this.players.remove(player);
                }
            }catch(Exception e){

            }
        }
    }
}
