/*
 * Turns XML text into a tree of parser elements. The text comes from the constructor or, failing
 * that, from this runnable's own Result or the previous runnable's, as a String or bytes. The
 * static useAndroidParser flag picks Parser_Old or Parser for every instance, and the chosen
 * parser's rootParserElement becomes Result.
 */
package libs.oblanex.ChainRunnables;

import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.Parser_Old;

public class CRXmlParser extends ChainRunnable {

  private String xmlString = null;
  private final static boolean CRXmlParserDebug = false;
  public static boolean useAndroidParser = true;

  public CRXmlParser() {
  
  }

  public CRXmlParser(String _xmlString) {
    xmlString = _xmlString;
  }

  public CRXmlParser(byte[] xmlByteArray) {
    xmlString = new String(xmlByteArray);
  }

  @Override
  public void run() {

    // This runnable's own Result is tried before the previous runnable's. A null Result casts
    // without error and leaves xmlString null for the next try.
    try {
      if (xmlString == null)
        xmlString = (String) Result;
    } catch (Throwable t) {
    }
    try {
      if (xmlString == null)
        xmlString = new String((byte[]) Result);
    } catch (Throwable t) {
    }
    try {
      if (xmlString == null)
        xmlString = new String((byte[]) PreviousRunnable.Result);
    } catch (Throwable t) {
    }
    try {
      if (xmlString == null)
        xmlString = (String) PreviousRunnable.Result;
    } catch (Throwable t) {
    }

    if (xmlString != null) {
      // Now we try to "parse" it
      {
        // A parser failure is swallowed and leaves Result and Success as they were.
        try {
          if (useAndroidParser) {
            Parser_Old pars = new Parser_Old();
            pars.setInputString(xmlString);

            Result = pars.rootParserElement;
            Success = true;
          }
        
          else {
          		Parser pars = new Parser();
          		pars.setInputString(xmlString);

          		Result = pars.rootParserElement;
          		Success = true;
      }
        } catch (Throwable t) {
					   
        }

      }
    } // xml present

    super.run();

  } // Run
}
