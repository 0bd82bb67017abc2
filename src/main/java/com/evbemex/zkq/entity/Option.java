/*
 * Holds one answer option: its text, its position index and a correct flag stored as an int.
 */
package com.evbemex.zkq.entity;

/**
 * 试题选项
 * */
public class Option {
	public String Title;
	public int index;
	public int correct;
}
