/*
 * Runnable that inserts the given log event into the default Realm when run, keeping only the
 * event.
 */
package app.backend;

import com.obrivio.math.soroban.model.logs.RealmLogEvent;

import io.realm.Realm;

public class LogEventTask implements Runnable {
    public final RealmLogEvent event;

    public LogEventTask(StatsLogger statsLogger, RealmLogEvent e) {
        this.event = e;
    }

    @Override
    public void run() {
        Realm.getDefaultInstance().insert(event);
    }
}
