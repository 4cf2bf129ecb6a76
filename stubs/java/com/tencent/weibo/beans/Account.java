// Stand-in for the Tencent Weibo SDK: does no real sign-in, share or network call.
package com.tencent.weibo.beans;

public class Account {

	private final String nick;

	public Account(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}
}
