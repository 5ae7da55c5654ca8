package com.fenvetec.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * CSVParser is a streaming parser for Comma Separated Values files.
 * Each call to get() returns the String value of the next field, or 
 * null if the end of the line has been reached. An EOFException is thrown 
 * when the end of the input has been reached, and an IOException for malformed input.
 *
 * <ul>
 * <li> Lines starting with the comment character or with whitespace are skipped.
 * <li> Closing quotes may be followed by whitespace before the separator or EOL.
 * <li> Whitespace characters inside a field are replaced by a single space.
 * <li> Fields are trimmed unless trimming has been disabled.
 * </ul>
 */
public class CSVParser
{
	private BufferedReader r;  // wrapped input stream

	// Lexical params.
	private final char separator;
	private final char quote;
	private final char comment;

	// Policy controls
	private final boolean allowMultiLineFields;
	private final boolean trim;

	static String lineSeparator; // "\n" on Unix, "\r\n" on Windows, "\r" on Macs.
   
	// Fake enum of the character classes.
	private static final int EOL = 0;  // newline
	private static final int ORDINARY = 1; // any other character
	private static final int QUOTE = 2; // "
	private static final int SEPARATOR = 3; // default ,
	private static final int WHITESPACE = 4; // space, tab, CR and other control or whitespace characters

	// Parser states
	private static final int SEEKING_START = 0;
	private static final int IN_PLAIN = 1;
	private static final int IN_QUOTED = 2;
	private static final int AFTER_END_QUOTE = 3;
	private static final int SKIPPING_TAIL = 4;
    
	static 
	{
		lineSeparator = System.getProperty("line.separator");
		if (lineSeparator == null) 
		{
			// if this is output any where, it should be a bug
			lineSeparator = "\r012";
		}
	} 
	
	// State variables
	private String line = null;
	private int lineCount = 0; // the number of current line
	private boolean allFieldsDone = true;
    
	/**
	 * Construct a CSVParser with the default 
	 * separator (,), quote (") & comment (#); 
	 * plus forbid multi-line fields & trim whitespace.
	 * @param r The reader to read from.
	 *
	*/
	public CSVParser(Reader r)
	{
		this(r, ',', '"', '#', false, true);
	} 
    
	/**
	 * Full constructor. Usually used to allow multi-line fields and/or 
	 * no trimming of whitespace around tokens.
	 */
	public CSVParser(Reader r, char separator, char quote, char comment,
			boolean allowMultiLineFields, boolean trim)
	{
		if (r instanceof BufferedReader) 
		{
			this.r = (BufferedReader)r;
		} 
		else 
		{
			this.r = new BufferedReader(r);
		}
		if (this.r == null) 
		{
			throw new IllegalArgumentException("Invalid Reader.");
		}
		this.separator = separator;
		this.quote = quote;
		this.comment = comment;
		this.allowMultiLineFields = allowMultiLineFields;
		this.trim = trim;
	}
	
	/**
     * Return the lexical type of c. 
     * @param c The character to categorise.
     * @return The character class.
     */
    private int categorise(char c) 
    {
    	switch (c) 
    	{ 
	    	case '\n': 
	    		return EOL;
	    	
	    	case '\r': 
	    	case ' ':
	    	case 255:
	    		return WHITESPACE;
	    		
	    	default: 
	    		if (c == quote) return QUOTE;
	    		
	    		if (c == separator) return SEPARATOR;
	    		
	    		if ('!' <= c && c <= '~') return ORDINARY;
	    		
	    		if ('\u0000' <= c && c <= '\u0020') return WHITESPACE;
	    		
	    		if (Character.isWhitespace(c)) return WHITESPACE;
		}
		
		return ORDINARY;
    
	} 

	/**
	 * Tokenise the current line, return all such tokens.
	*/
	public String[] getAllFieldsInLine() throws EOFException, IOException 
	{
		ArrayList al = new ArrayList(30);
		while (true) 
		{
			String field = get();
			if (field == null) 
			{
				return (String[]) al.toArray(new String[al.size()]);
			}
			al.add(field);
		}
	}
      
	/**
	 * Return the next field, null if no more fields on this line.
	 * Throws EOFException if called after end of file.
	*/
	public String get() throws EOFException, IOException 
	{
		StringBuffer field = new StringBuffer(allowMultiLineFields ? 512 : 64);
		int state = SEEKING_START;
		EOF: 
			while (true) 
			{
		    	getLineIfNeeded();
		    	
		    	for (int i = 0; i < line.length(); i++) 
		    	{
		    		char c = line.charAt(i);
		    		int category = categorise(c);
		
		    		switch (state) 
		    		{
			    		case SEEKING_START:
			    		{
			    			switch (category) 
			    			{
				    			case ORDINARY:
				    				field.append(c);
				    				state = IN_PLAIN;
				    				break;
				    				
				    			case QUOTE: 
				    				state = IN_QUOTED;
				    				break;
				    				
				    			case SEPARATOR:
				    				line = line.substring(i + 1);
				    				return ""; // field done
				    			
				    			case EOL:
				    				if (allFieldsDone) 
				    				{
				    					line = null; 
				    					return null; // nothing in the row at all
				    				} 
				    				else 
				    				{
				    					allFieldsDone = true;
				    					line = line.substring(i);
				    					return ""; // i.e. a trailing empty field
				    				}
			    				
			    				default: 
			    					// spaces: ignore 
			    			}
			
			    			break;
			    		} 
					
			    		case IN_QUOTED:
			    		{
			    			switch (category) 
			    			{
			    				case EOL: 
			    					if (allowMultiLineFields) 
			    					{
			    						field.append(lineSeparator); 
			    						line = r.readLine(); 
			    						if (line == null) throw new EOFException();
			    						line = line + '\n';
			    						lineCount++;
			    						continue EOF;
			    					} 
			    					else 
			    					{
			    						allFieldsDone = true;
			    						throw new IOException("Malformed CSV stream. Missing quote" + 
			    								" (\") after field on line " + lineCount);
			    					}
			    				case QUOTE:
			    					state = AFTER_END_QUOTE;
			    					break;
			    				case WHITESPACE:
			    					field.append(' '); // tokens can't cross lineseparators at this point
			    					break;
			    				case ORDINARY: 
			    				case SEPARATOR:
			    					field.append(c);
			    			}
			
			    			break;
			    		}
					
			    		case IN_PLAIN:
			    		{
			    			switch (category) 
			    			{
					    		case QUOTE:
					    			throw new IOException("Malformed CSV stream." +
					    					" Missing quote at start of field on line " + lineCount);
					    			
					    		case SEPARATOR:
					    			line = line.substring(i + 1);
					    			return maybeTrim(field.toString());
					    		
					    		case EOL:
					    			line = line.substring(i);
					    			allFieldsDone = true;
					    			return maybeTrim(field.toString());
					    		
					    		case WHITESPACE: 
					    			field.append(' '); 
					    			break;
					    		
					    		case ORDINARY: 
					    			field.append(c);
			    			}
					    	break;
			    		}
					
			    		case AFTER_END_QUOTE:
			    		{
			    			switch (category) 
			    			{
					    		case ORDINARY:
					    			throw new IOException("Malformed CSV stream, missing separator after field" +
					    					"on line " + lineCount);
					    			
					    		case WHITESPACE: 
					    			state = SKIPPING_TAIL; 
					    			break;
					    		case SEPARATOR:
					    			line = line.substring(i + 1);
					    			state = SEEKING_START;
					    			return maybeTrim(field.toString());
					    		
					    		case EOL:
					    			line = line.substring(i);
					    			allFieldsDone = true;
					    			return maybeTrim(field.toString());
					    		
					    		case QUOTE: 
					    			state = IN_QUOTED;
					    			field.append(c); // escaped quote
			    			}
			    			break;
			    		} 
					
			    		case SKIPPING_TAIL: 
			    		{
			    			switch (category) 
			    			{ 
					    		case SEPARATOR:
					    			line = line.substring(i + 1);
					    			state = SEEKING_START;
					    			return maybeTrim(field.toString());
					    		case EOL:
					    			line = line.substring(i);
					    			allFieldsDone = true;
					    			return maybeTrim(field.toString());
					    		case ORDINARY:
					    		case QUOTE:
					    			throw new IOException("Malformed CSV stream, missing separator after field"
					    					 + " on line " + lineCount);
			    			} // end of switch 
			    		} 
			    	}
		    	}
			}
	}

	/**
	 * Optionally trim the String field which is returned.
	*/
	private String maybeTrim(String s) 
	{
		if(trim) return s.trim();
		else return s;
	}
        
    /**
     * Make sure there is a line to parse: 
     * if not, read one from the stream, skipping comment lines 
     * and lines that start with whitespace.
     */
    private void getLineIfNeeded() throws EOFException, IOException 
    {
    	if (line == null) 
    	{
    		if (r == null) throw new IllegalArgumentException("Attempt to use a closed CSVReader.");
	    	allFieldsDone = false;
	    	line = r.readLine();
	    	if (line == null) throw new EOFException();
	    	line = line + '\n';
	    	lineCount++;
	    	if (line.charAt(0) == comment || Character.isWhitespace(line.charAt(0))) 
	    	{
	    		line = null; 
	    		getLineIfNeeded();
	    	}                    
	    }
    }
    
    /**
     * Skip the given number of fields. 
     * Skipping to the end of a line triggers a get() for a null.
     * @param fields number of fields to skip
     */
    public void skip(int fields) throws EOFException, IOException {
        if (fields <= 0) {
            return;
        }
        for (int i = 0; i < fields; i++) {
            get();
        }
    }

    /**
     * Skip to the end of the current line.
     */
    public void skipToNextLine() throws EOFException, IOException {
        if (line == null) getLineIfNeeded();
        line = null;   
    }

    /**
     * Close and release resources.
     */
    public void close() throws IOException {
    	if (r != null)
    	{
    		r.close();
	        r = null; 
	    }
    }
}
