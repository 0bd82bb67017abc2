/*
 * Holds one quiz question with its courseid, id and list of options.
 */
package com.evbemex.zkq.entity;

import java.util.List;

/**
 * 试题
 * */
public class Question {
	public String question;
	public int courseid;
	public int id;
	public List<Option> options;
}
