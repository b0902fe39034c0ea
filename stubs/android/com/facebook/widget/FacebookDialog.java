/* Stand-in for the Facebook Android SDK 3 (com.facebook.widget.FacebookDialog). Sharing through
 * Facebook is not available here: present() opens nothing. The dialog keeps the values it was
 * built with, readable by its getters. */
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

public class FacebookDialog {

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {

		private String name;
		private String link;
		private String caption;
		private String description;
		private String picture;

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(name, link, caption, description, picture);
		}
	}

	private final String name;
	private final String link;
	private final String caption;
	private final String description;
	private final String picture;

	private FacebookDialog(String name, String link, String caption, String description, String picture) {
		this.name = name;
		this.link = link;
		this.caption = caption;
		this.description = description;
		this.picture = picture;
	}

	public PendingCall present() {
		return new PendingCall();
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}
