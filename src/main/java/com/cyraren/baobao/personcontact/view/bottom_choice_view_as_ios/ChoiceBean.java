/*
 * One option in a bottom choice list, made of a title and a text colour that falls back to the
 * R.color.blue5 resource id when only a title is given.
 */
package com.cyraren.baobao.personcontact.view.bottom_choice_view_as_ios;

import com.cyraren.baobao.R;

public class ChoiceBean {

	public ChoiceBean(String title){
		this.title = title;
		textColor = R.color.blue5;
	}
	
	public ChoiceBean(String title,int textColor){
		this.title = title;
		this.textColor = textColor;
	}
	
	public String title;
	public int textColor;
}
