package com.fenvetec;

/**
 * The <code>Install</code> is an interface that contains the different types of
 * installation.
 *
 * @see GuiProfile
 */
public interface Install {
	/** The constant for temporary installation type. */ 
	String TEMPORARY = "Temporary";
	/** The constant for preferred installation type. */ 
	String PREFERRED = "Preferred";
	/** The constant for default installation type. */ 
	String DEFAULT = "Default";
}
