// Stand-in for the NdCommplatform SDK's login status.
package com.nd.commplatform.entry;

public enum NdLoginStatus
{
	NotLogined, GuestLogin, AccountLogin
}
