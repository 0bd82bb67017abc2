// Stand-in for com.umeng.socialize.bean.SocializeUser (Umeng social SDK): the user with the accounts
// signed in through the service.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {

	public List<SnsAccount> mAccounts = new ArrayList<SnsAccount>();
}
