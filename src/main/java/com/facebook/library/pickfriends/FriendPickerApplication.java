/*
 * Nothing is selected until setSelectedUsers is first called, so getSelectedUsers returns null
 * before then. Each set replaces the previous selection rather than adding to it.
 */
package com.facebook.library.pickfriends;

import com.facebook.model.GraphUser;

import java.util.Collection;

/**
 * The friends picked last. Every instance shares the one selection, so the picker screen writes
 * what the activity that started it reads.
 */
public class FriendPickerApplication {
	private static Collection<GraphUser> selectedUsers;

	public Collection<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(Collection<GraphUser> users) {
		selectedUsers = users;
	}
}
