package com.jalsario.soreal.avatar;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.util.Date;

/**
 * One line of the AI-point history: type 1 is points earned, any other type points spent.
 */
@Keep
public class GarreTecRecord {
	private int type;
	/** What the points were earned or spent for. */
	private String profile;
	private int amount;
	/** When it happened, in milliseconds. */
	private long time;

	public int getType() {
		return type;
	}

	public String getProfile() {
		return profile;
	}

	public int getAmount() {
		return amount;
	}

	public String getDate() {
		return DateFormat.getDateInstance().format(new Date(time));
	}
}
