/*
 * Builds and registers the widget class libraries of this package.
 */
package com.solvavo.api;

import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.TextBox;
import com.solvavo.api.ui.WidgetClass;
import com.solvavo.libintf.Library;

import java.util.Map;

import content.FlexContainer;

/**
 * Forms, and the widget classes whose libraries belong to this package.
 */
public final class MvcApi {
	/**
	 * One FormLib serves the whole process, as both getLibrary and the kony.ui.Form entry in
	 * registerWidgets.
	 */
	private static final WidgetClass forms = new WidgetClass(new FormLib(), Form::new);

	private MvcApi() {
	}

	/** The form library (methods "show" and "destroy"), which is also the class kony.ui.Form. */
	public static Library getLibrary() {
		return forms;
	}

	/** Registers kony.ui.Form, FlexContainer and textbox2. */
	public static void registerWidgets(Map<String, Library> classes) {
		classes.put(forms.getNameSpace(), forms);
		// Each of these classes gets its own new library instance on every call.
		WidgetClass.register(classes, new FlexContainerLib(), FlexContainer::new);
		WidgetClass.register(classes, new TextBoxLib(), TextBox::new);
	}
}
