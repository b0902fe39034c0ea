/* Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphUser): the signed-in user's
 * profile as the Graph API gives it. */
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getFirstName();

	String getMiddleName();

	String getLastName();
}
