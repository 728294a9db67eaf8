/*
 * Parses the pin page's XML reply once, in the constructor, and keeps only whether its first state
 * element reads running.
 */
package com.samsung.smartview.service.pairing.pin;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PinCodeState
{
   private static final String RUNNING = "running";
   private static final String STOPPED = "stopped";
   private static final String STATE_TAG = "state";

   /**
    * Defaults to false and stays false when there is no state element or its text is neither
    * running nor stopped.
    */
   private boolean isRunning;

   public PinCodeState( InputStream source ) throws ParserConfigurationException, IOException, SAXException
   {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // the reply comes from the network: no entity expansion, no doctype where the parser allows refusing it
      dbFactory.setExpandEntityReferences( false );
      try
      {
         dbFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
      }
      catch( ParserConfigurationException ignored )
      {
         // feature not supported by this parser
      }
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse( source );

      doc.getDocumentElement().normalize();

      NodeList stateList = doc.getElementsByTagName( STATE_TAG );
      // Only the first state element in document order counts; item(0) returns null on an empty
      // list, which the check below handles.
      Node state = stateList.item( 0 );
      if( state != null )
      {
         String value = state.getTextContent();
         // The comparison is exact and case-sensitive, and surrounding whitespace is not trimmed,
         // so text such as " running" or "Running" leaves isRunning false.
         if( STOPPED.equals( value ) )
         {
            isRunning = false;
         }
         else if( RUNNING.equals( value ) )
         {
            isRunning = true;
         }
      }
   }

   public boolean isRunning()
   {
      return isRunning;
   }

}
