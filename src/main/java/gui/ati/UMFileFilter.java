/*
 * A Swing file-chooser filter built around one extension string. accept always lets directories
 * through so the user can browse, and otherwise admits only names ending in that extension written
 * in all lowercase or all uppercase. getDescription supplies the label shown for the filter. The
 * stored extension is compared ignoring case against a fixed set of known constants, and any value
 * that matches none of them falls through to the CSV rule and the CSV description in both methods.
 */
package gui.ati;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class UMFileFilter extends FileFilter {
	
    /**
     * CSV is the fallback for both accept and getDescription, so it has no branch of its own.
     */
    protected static final String CSV_EXT = ".csv";
    private final String CSV_descr = "Comma Separated Values File (*.csv)";
    protected static final String REZ_EXT = ".rez";
    private final String REZ_descr = "Release File (*.rez)";
    protected static final String PKG_EXT = ".pkg";
    private final String PKG_descr = "Package File (*.pkg)";
    protected static final String PAZ_EXT = ".paz";
    private final String PAZ_descr = "Patch File (*.paz)";
    protected static final String CFG_EXT = ".cfg";
    private final String CFG_descr = "Configuration File (*.cfg)";
	protected static final String RSC_EXT = ".rsc";
    private final String RSC_descr = "Resource File (*.rsc)";
   	protected static final String HLP_EXT = ".hlp";
    private final String HLP_descr = "Help File (*.hlp)";
	protected static final String TXT_EXT = ".txt";
    private final String TXT_descr = "Text File (*.txt)";
	protected static final String GRP_EXT = ".grp";
    private final String GRP_descr = "Device Group File (*.grp)";
    protected static final String ULL_EXT = ".ull";
    private final String ULL_descr = "License Key File (*.ull)";
	protected static final String XML_EXT = ".xml";
    private final String XML_descr = "XML File (*.xml)";
    
    /**
     * The LOG, IMG, ROM and HAD extensions are public, so code outside gui.ati can pass them to
     * the constructor. The others are protected and can be referenced only within this package or
     * from subclasses.
     */
    public static final String LOG_EXT = ".log";
    private final String LOG_descr = "Log File (*.log)";
    public static final String IMG_EXT = ".img";
    private final String IMG_descr = "Image File (*.img)";
    public static final String ROM_EXT = ".rom";
    private final String ROM_descr = "ROM File (*.rom)";
    public static final String HAD_EXT = ".had";
    private final String HAD_descr = "HAD File (*.had)";
    
    protected static final String SCP_EXT = ".scp";
    private final String SCP_descr = "Script File (*.scp)";
    
    protected static final String ROS_EXT = ".ros";
    private final String ROS_descr = "ROS File (*.ros)";
    
    protected static final String RFB_EXT = ".rfb";
    private final String RFB_descr = "RFB File (*.rfb)";
    
    protected static final String BIN_EXT = ".bin";
    private final String BIN_descr = "BIN File (*.bin)";
  
    /**
     * Set once by the constructor. A null value makes the first equalsIgnoreCase call in accept or
     * getDescription throw NullPointerException.
     */
    private String filter;
    
    /**
     * Pass the extension with its leading dot, for example ".rez". "rez" without the dot matches
     * no constant and is treated as CSV.
     */
    public UMFileFilter(String ext) {
        this.filter = ext;
    }
    public boolean accept(File file) {
        // Directories pass regardless of the filter so the chooser can still navigate into
        // folders.
        if(file.isDirectory()) {
            return true;
        }
    // The name test is case-sensitive on each form. With ".img", "a.img" and "a.IMG" pass but
    // "a.Img" fails. The non-short-circuit "|" evaluates both checks, which gives the same result
    // here.
    if(this.filter.equalsIgnoreCase(REZ_EXT)) {
            if(file.getName().endsWith(REZ_EXT) | file.getName().endsWith(REZ_EXT.toUpperCase()) )
	    	return true;
	    else
		return false;
        } else if(this.filter.equalsIgnoreCase(PKG_EXT)) {
	    if(file.getName().endsWith(PKG_EXT) | file.getName().endsWith(PKG_EXT.toUpperCase()))
	    	return true;
	    else
		return false;
        } else if(this.filter.equalsIgnoreCase(PAZ_EXT)) {
	    if(file.getName().endsWith(PAZ_EXT) | file.getName().endsWith(PAZ_EXT.toUpperCase()))
	    	return true;
	    else
		return false;
        } else if(this.filter.equalsIgnoreCase(CFG_EXT)) {
	    if(file.getName().endsWith(CFG_EXT) | file.getName().endsWith(CFG_EXT.toUpperCase()))
	    	return true;
	    else
		return false;
		}else if(this.filter.equalsIgnoreCase(RSC_EXT)) {
	    if(file.getName().endsWith(RSC_EXT) | file.getName().endsWith(RSC_EXT.toUpperCase()))
		    	return true;
		else
			return false;
        } else if(this.filter.equalsIgnoreCase(HLP_EXT))  {
	   	if(file.getName().endsWith(HLP_EXT) | file.getName().endsWith(HLP_EXT.toUpperCase()))
		    	return true;
		else
			return false;
        } else if(this.filter.equalsIgnoreCase(GRP_EXT))  {
	    if(file.getName().endsWith(GRP_EXT) | file.getName().endsWith(GRP_EXT.toUpperCase()))
	    	return true;
	    else
		return false;
        } else if(this.filter.equalsIgnoreCase(TXT_EXT)) {
	    if(file.getName().endsWith(TXT_EXT) | file.getName().endsWith(TXT_EXT.toUpperCase()))
		return true;
	    else
		return false;
        } else if(this.filter.equalsIgnoreCase(ULL_EXT))  {
	   	if(file.getName().endsWith(ULL_EXT) | file.getName().endsWith(ULL_EXT.toUpperCase()))
		    	return true;
		else
			return false;
		} else if(this.filter.equalsIgnoreCase(LOG_EXT))  {
	    if(file.getName().endsWith(LOG_EXT) | file.getName().endsWith(LOG_EXT.toUpperCase()))
		    	return true;
	    else
	    	return false;
		} else if(this.filter.equalsIgnoreCase(IMG_EXT))  {
	    if(file.getName().endsWith(IMG_EXT) | file.getName().endsWith(IMG_EXT.toUpperCase()))
		    return true;
	    else
	    	return false;
		} else if(this.filter.equalsIgnoreCase(ROM_EXT))  {
	    if(file.getName().endsWith(ROM_EXT) | file.getName().endsWith(ROM_EXT.toUpperCase()))
		    return true;
	    else
		    return false;
        } else if(this.filter.equalsIgnoreCase(XML_EXT))  {
	    if(file.getName().endsWith(XML_EXT) | file.getName().endsWith(XML_EXT.toUpperCase()))
			return true;
	    else
	   		return false;
		}else if(this.filter.equalsIgnoreCase(HAD_EXT)) {
	    if(file.getName().endsWith(HAD_EXT) | file.getName().endsWith(HAD_EXT.toUpperCase()))
	    	return true;
	    else
	    	return false;
        }else if(this.filter.equalsIgnoreCase(SCP_EXT)) {
		    if(file.getName().endsWith(SCP_EXT) | file.getName().endsWith(SCP_EXT.toUpperCase()))
		    	return true;
		    else
		    	return false;
        }else if(this.filter.equalsIgnoreCase(ROS_EXT)) {
		    if(file.getName().endsWith(ROS_EXT) | file.getName().endsWith(ROS_EXT.toUpperCase()))
		    	return true;
		    else
		    	return false;
        }else if(this.filter.equalsIgnoreCase(RFB_EXT)) {
		    if(file.getName().endsWith(RFB_EXT) | file.getName().endsWith(RFB_EXT.toUpperCase()))
		    	return true;
		    else
		    	return false;
	    }else if(this.filter.equalsIgnoreCase(BIN_EXT)) {
		    if(file.getName().endsWith(BIN_EXT) | file.getName().endsWith(BIN_EXT.toUpperCase()))
		    	return true;
		    else
		    	return false;
		}else return file.getName().endsWith(CSV_EXT) | file.getName().endsWith(CSV_EXT.toUpperCase());

    }
    /**
     * The branch order differs from accept, for example XML is checked last, but the constants are
     * all distinct, so at most one branch can match.
     */
    public String getDescription() {
		if(this.filter.equalsIgnoreCase(REZ_EXT))
		    return REZ_descr;
		else if(this.filter.equalsIgnoreCase(PKG_EXT))
			return PKG_descr;
		else if(this.filter.equalsIgnoreCase(PAZ_EXT))
		    return PAZ_descr;
		else if(this.filter.equalsIgnoreCase(CFG_EXT))
			return CFG_descr;
		else if(this.filter.equalsIgnoreCase(RSC_EXT))
			return RSC_descr;
		else if(this.filter.equalsIgnoreCase(HLP_EXT))
			return HLP_descr;
		else if(this.filter.equalsIgnoreCase(GRP_EXT))
			return GRP_descr;
		else if(this.filter.equalsIgnoreCase(TXT_EXT))
			return TXT_descr;
		else if(this.filter.equalsIgnoreCase(ULL_EXT))
			return ULL_descr;
		else if(this.filter.equalsIgnoreCase(LOG_EXT))
			return LOG_descr;
		else if(this.filter.equalsIgnoreCase(IMG_EXT))
			return IMG_descr;
		else if(this.filter.equalsIgnoreCase(ROM_EXT))
			return ROM_descr;
		else if(this.filter.equalsIgnoreCase(HAD_EXT))
			return HAD_descr;
		else if(this.filter.equalsIgnoreCase(SCP_EXT))
			return SCP_descr;
		else if(this.filter.equalsIgnoreCase(ROS_EXT))
			return ROS_descr;
		else if(this.filter.equalsIgnoreCase(RFB_EXT))
			return RFB_descr;
		else if(this.filter.equalsIgnoreCase(BIN_EXT))
			return BIN_descr;
		else if(this.filter.equalsIgnoreCase(XML_EXT))
	    	return XML_descr;
		else return CSV_descr;
    }
}
