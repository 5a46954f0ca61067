/*
 * Binder that hands the ArchiveService it was built with to a bound client.
 */
package unnamed;

import android.os.Binder;

import com.evbevan.mixia.service.ArchiveService;

public final class ArchiveBinder extends Binder {
    public final ArchiveService mService;

    public ArchiveBinder(ArchiveService service) {
        super();
        this.mService = service;
    }
}
