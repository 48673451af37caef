/*
 * Runs an XML pull parser and turns its element and text events into callbacks that subclasses
 * implement. Each public entry point creates a new parser from XmlPullParserFactory and passes it
 * to the private loop. The loop keeps open element names on a stack, so text is reported with the
 * name of its innermost enclosing element.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlStreamParser {
   private String inputEncoding;

   private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
      // Each parse call overwrites this value.
      this.inputEncoding = parser.getInputEncoding();
      Stack stack = new Stack();

      while(true) {
         int type = parser.next();
         // next() merges text and skips comments and processing instructions, so only these events
         // need handling. The loop ends at END_DOCUMENT or when the parser throws.
         switch (type) {
            case XmlPullParser.START_TAG:
               stack.push(parser.getName());
               this.onStartElement((String) stack.peek());
               break;
            case XmlPullParser.END_TAG:
               // The parser rejects mismatched tags, so the popped name is the one pushed by the
               // matching start tag.
               this.onEndElement((String) stack.pop());
               break;
            case XmlPullParser.TEXT:
               this.onText((String) stack.peek(), parser.getText());
               break;
            case XmlPullParser.END_DOCUMENT:
               return;
         }
      }
   }

   public void parse(InputStream xml, String inputEncoding) throws XmlPullParserException, IOException {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(xml, inputEncoding);
      this.parse(parser);
   }

   public void parse(Reader xml) throws XmlPullParserException, IOException {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(xml);
      this.parse(parser);
   }

   protected abstract boolean onStartElement(String name) throws IOException;

   protected abstract boolean onText(String name, String text) throws IOException;

   protected abstract boolean onEndElement(String name) throws IOException;

   public void parseString(String xml) throws XmlPullParserException, IOException {
      this.parse((Reader) (new StringReader(xml)));
   }
}
