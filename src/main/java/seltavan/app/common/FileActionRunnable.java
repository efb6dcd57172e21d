/*
 * Holds the activity, action, flag and file needed to process a picked image, and runs that work
 * later as a Runnable. Kind 0 hands them to a PickOrTakePicture instance, and any other kind hands
 * them to a ProfilePictureChanger instance. Every value is fixed at construction, so a run always
 * uses the file and flag that were chosen when the runnable was built.
 */
package seltavan.app.common;

import android.app.Activity;

import java.io.File;

public final  class FileActionRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Activity activity;
	public final Action action;
	public final boolean flag;
	public final File file;

	public FileActionRunnable(Object target, Activity activity, Action action, boolean flag, File file, int kind) {
		this.kind = kind;
		this.target = target;
		this.activity = activity;
		this.action = action;
		this.flag = flag;
		this.file = file;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
			boolean flag = this.flag;
			File file = this.file;
			PickOrTakePicture.processBitmapOnInstance((PickOrTakePicture) target, activity, action, flag, file);
			return;
			default:
			flag = this.flag;
			file = this.file;
			ProfilePictureChanger.invokeProcessBitmap((ProfilePictureChanger) target, activity, action, flag, file);
			return;
		}
	}
}
