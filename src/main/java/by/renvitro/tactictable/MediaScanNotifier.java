/*
 * Asks the platform media scanner to index one file: the constructor connects, the connection
 * callback scans the stored file's absolute path with no MIME type, and completion disconnects.
 */
package by.renvitro.tactictable;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient  {
	
	private File file;
	private MediaScannerConnection scanner;

	public MediaScanNotifier(Context context, File f) {
		file = f;
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}

	@Override
	public final void onMediaScannerConnected() {
		scanner.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
	}
}
