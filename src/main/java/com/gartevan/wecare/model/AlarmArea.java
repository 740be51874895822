/*
 * Empty serializable type; its instances hold no data and only fix the serialized version.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class AlarmArea implements Serializable{
	private static final long serialVersionUID = 1L;

}
