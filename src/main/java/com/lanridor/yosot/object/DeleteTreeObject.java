/*
 * Plain data holder pairing a login_id with a tree_progress_id, both strings.
 */
package com.lanridor.yosot.object;

public class DeleteTreeObject {


	public String login_id;
	public String tree_progress_id;
	
}
