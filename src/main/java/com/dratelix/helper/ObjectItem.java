/*
 * Pairs an Activity_Main.ObjectInterface with an int type code, both readable and replaceable
 * through getters and setters.
 */
package com.dratelix.helper;

import com.dratelix.cashforjunkcars.Activity_Main;

public class ObjectItem
{
	Activity_Main.ObjectInterface Object;
	int Type;
	
	public ObjectItem(Activity_Main.ObjectInterface object, int type)
	{
		Object = object;
		Type = type;
	}
	
	public Activity_Main.ObjectInterface getObject() {
		return Object;
	}
	public void setObject(Activity_Main.ObjectInterface object) {
		Object = object;
	}
	public int getType() 
	{
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
}
