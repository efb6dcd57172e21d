/*
 * Rx consumer that pairs an incoming result with two objects captured at construction and passes
 * all three to a static handler chosen by kind. Its cases cover the web view load fallback, the
 * profile-picture upload broadcast, comment edit and delete on the bulletin and stream detail
 * screens, instant-message attachment upload, and the SignalR connect after settings load. Each
 * kind expects its own types in target, payload and argument, so building it with a mismatched
 * kind throws ClassCastException when the first value arrives.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import io.reactivex.functions.Consumer;

import seltavan.app.courses.ActivityDetailViewCourseBulletin;
import seltavan.app.messages.instant_messages.SendInstantMessageInputView;
import seltavan.app.messages.instant_messages.signalr.SignalRCoreHandler;
import seltavan.app.messages.instant_messages.signalr.SignalRLegacyHandler;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ViewComment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;

public final  class ResultConsumer implements Consumer {
	public final int kind;
	public final Object target;
	/**
	 * Payload and argument hold different types for each kind. For example, kind 3 reads payload
	 * as the ViewComment and argument as the new comment text.
	 */
	public final Object payload;
	public final Object argument;

	/**
	 * Fits kinds 3 and 7: the comment goes into payload and the String into argument, which
	 * matches the casts in those two cases.
	 */
	public ResultConsumer(BaseActivity activity, ViewComment comment, String argument, int kind) {
		this.kind = kind;
		this.target = activity;
		this.payload = comment;
		this.argument = argument;
	}

	@Override
	public final void accept(Object o) {
		switch (kind) {
			case 0: {
				WebView webView = (WebView) this.payload;
				Throwable throwable = (Throwable) o;
				ActivityWebView.fallbackLoadUrl((ActivityWebView) target, (String) argument, webView, throwable);
				return;
			}
			case 1: {
				Activity activity = (Activity) this.payload;
				String text = (String) o;
				ProfilePictureChanger.broadcastProfilePictureUpdate((ProfilePictureChanger) target, (File) argument, activity, text);
				return;
			}
			// Kind 2 uses the reverse slots from kind 3. Here argument is the deleted comment and
			// payload is its bulletin, and the result arrives as a Response.
			case 2: {
				LightBulletin bulletin = (LightBulletin) this.payload;
				Response response = (Response) o;
				ActivityDetailViewCourseBulletin.onCommentDeleted((ActivityDetailViewCourseBulletin) target, (ViewComment) argument, bulletin, response);
				return;
			}
			case 3: {
				String text = (String) argument;
				Response response = (Response) o;
				ActivityDetailViewCourseBulletin.onCommentUpdated((ActivityDetailViewCourseBulletin) target, (ViewComment) payload, text, response);
				return;
			}
			// Payload is unboxed as a Long and the value is the ArrayList of upload results, while
			// the progress dialog travels in argument.
			case 4: {
				ArrayList list = (ArrayList) o;
				ProgressDialog progressDialog = (ProgressDialog) argument;
				SendInstantMessageInputView.onAttachmentUploaded((SendInstantMessageInputView) target, progressDialog, (Long) payload, list);
				return;
			}
			// Kinds 5 and 6 use the same slots. Payload is the CompletableFuture, argument is the
			// Activity and the value is the loaded InstantMessageSettings; only the handler class
			// differs.
			case 5: {
				CompletableFuture future = (CompletableFuture) this.payload;
				InstantMessageSettings settings = (InstantMessageSettings) o;
				SignalRCoreHandler.connectAfterSettings((SignalRCoreHandler) target, (Activity) argument, future, settings);
				return;
			}
			case 6: {
				CompletableFuture future = (CompletableFuture) this.payload;
				InstantMessageSettings settings = (InstantMessageSettings) o;
				SignalRLegacyHandler.connectLegacyAfterSettings((SignalRLegacyHandler) target, (Activity) argument, future, settings);
				return;
			}
			case 7: {
				String text = (String) argument;
				Response response = (Response) o;
				ActivityDetailViewStream.onCommentUpdated((ActivityDetailViewStream) target, (ViewComment) payload, text, response);
				return;
			}
			default: {
				StreamItemV2 item = (StreamItemV2) this.payload;
				Response response = (Response) o;
				ActivityDetailViewStream.onCommentDeleted((ActivityDetailViewStream) target, (ViewComment) argument, item, response);
				return;
			}
		}
	}

	/**
	 * Parameter order is target, argument, payload, which differs from the field order, so callers
	 * must pass argument before payload.
	 */
	public ResultConsumer(Object target, Object argument, Object payload, int kind) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
		this.payload = payload;
	}
}
