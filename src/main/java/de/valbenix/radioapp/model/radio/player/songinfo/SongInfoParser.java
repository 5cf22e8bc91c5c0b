/*
 * Downloads an XML song-info document from a URL and turns it into one SongInfo object with a
 * streaming SAX parse. parseSongInfoXml sets up a namespace-aware reader, creates the shared
 * static text buffer and the handler, parses the stream, and then takes the handler's result.
 * During the parse, startDocument creates the SongInfo, startElement and endElement switch one
 * flag per known element name, and characters copies text into the setter that matches the flags
 * currently set. Only text inside Response and outside Release is read, item fields only inside
 * Item, and image URLs only inside imageItems.
 */
package de.valbenix.radioapp.model.radio.player.songinfo;

import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class SongInfoParser {
	private static final String TAG = SongInfoParser.class.getSimpleName();
	
	/**
	 * Turns the gathered start_time text into a Date, with year to seconds, using the default
	 * locale.
	 */
	private static final DateFormat dateFormatStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final DateFormat dateFormatLength = new SimpleDateFormat("mm:ss", Locale.getDefault());
	
	/**
	 * Gathers artist or song text across character chunks. It must exist before a parse starts,
	 * because startElement clears it for each artist and song element.
	 */
	private static StringBuffer stringBuffer;
	
	/**
	 * Returns the filled SongInfo. It returns null, after printing the stack trace, when the
	 * parser can't be built, the URL is malformed, reading fails or the XML is rejected. A
	 * NumberFormatException from a numeric field is not caught here and reaches the caller.
	 */
	public static SongInfo parseSongInfoXml(String url) {
		SongInfo result = null;
		try {		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With namespace awareness on, the reader fills localName, which every element check
			// in the handler compares against.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			
			// do not resolve external entities of the remote document
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			
			// Created before the handler runs because startElement calls delete on it and
			// characters appends to it.
			stringBuffer = new StringBuffer();
			
			SongInfoHandler handler = new SongInfoHandler();
			xmlReader.setContentHandler(handler);
			
			// The stream is opened only after the reader is ready, and the finally block closes it
			// even when parse throws.
			InputStream inputStream = new URL(url).openStream();
			try {
				InputSource inputSource = new InputSource(inputStream);
				xmlReader.parse(inputSource);
			} finally {
				inputStream.close();
			}
			
			// This line runs only after a completed parse, so the handler's SongInfo has been
			// created in startDocument and filled from the element text.
			result = handler.getSongInfo();
			
			stringBuffer = null;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Tracks its place with boolean flags rather than a stack: each flag is set when its element
	 * opens and cleared when it closes. The order of the checks in characters decides which field
	 * receives the text.
	 */
	private static class SongInfoHandler extends DefaultHandler {
		// collects the text of a link, time or image element, which may arrive in several chunks
		String tempParserSection = "";
		private boolean inResponse = false;
		private boolean inRelease = false;
		private boolean inCurrentUpdate = false;
		private boolean inNextUpdate = false;
		private boolean inNextPoll = false;
		private boolean inItem = false;
		private boolean inDbId = false;
		private boolean inAmazonLink = false;
		private boolean inMusicloadLink = false;
		private boolean inGoogleplayLink = false;
		private boolean inFacebookLikeLink = false;
		private boolean inStartTime = false;
		private boolean inLength = false;
		private boolean inArtist = false;
		private boolean inSong = false;
		private boolean inImageItems = false;
		private boolean inImage50 = false;
		private boolean inImage120 = false;
		private boolean inImage150 = false;
		private boolean inImage200 = false;
		private boolean inImage300 = false;
		private boolean inImage400 = false;
		private boolean inCountDown = false;
		
		private SongInfo result = null;
		
		public SongInfo getSongInfo() {
			return result;
		}
		
		@Override
		public void startDocument() throws SAXException {
			// A new SongInfo is made for each document, and fields whose elements are absent are
			// never set.
			result = new SongInfo();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
				throws SAXException {
			// Resetting here makes each link, time and image element gather its text from empty.
			// For example, image_50 text does not carry over into image_120.
			tempParserSection = "";
			if("Response".equals(localName)) {
				inResponse = true;
			} else if("Release".equals(localName)) {
				inRelease = true;
			} else if("CurrentUpdate".equals(localName)) {
				inCurrentUpdate = true;
			} else if("NextUpdate".equals(localName)) {
				inNextUpdate = true;
			} else if("NextPoll".equals(localName)) {
				inNextPoll = true;
			} else if("Item".equals(localName)) {
				inItem = true;
			} else if("dbid".equals(localName)) {
				inDbId = true;
			} else if("amazonLink".equals(localName)) {
				inAmazonLink = true;
			} else if("musicloadLink".equals(localName)) {
				inMusicloadLink = true;
			} else if("googlePlayLink".equals(localName)) {
				inGoogleplayLink = true;
			} else if("facebookLikeLink".equals(localName)) {
				inFacebookLikeLink = true;
			} else if("start_time".equals(localName)) {
				inStartTime = true;
			} else if("length".equals(localName)) {
				inLength = true;
			} else if("artist".equals(localName)) {
				inArtist = true;
				// artist and song use the shared stringBuffer instead of tempParserSection, and
				// clearing it here keeps song text from being appended to artist text.
				stringBuffer.delete(0, stringBuffer.length());
			} else if("song".equals(localName)) {
				inSong = true;
				stringBuffer.delete(0, stringBuffer.length());
			} else if("imageItems".equals(localName)) {
				inImageItems = true;
			} else if("image_50".equals(localName)) {
				inImage50 = true;
			} else if("image_120".equals(localName)) {
				inImage120 = true;
			} else if("image_150".equals(localName)) {
				inImage150 = true;
			} else if("image_200".equals(localName)) {
				inImage200 = true;
			} else if("image_300".equals(localName)) {
				inImage300 = true;
			} else if("image_400".equals(localName)) {
				inImage400 = true;
			} else if("CountDown".equals(localName)) {
				inCountDown = true;
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			if("Response".equals(localName)) {
				inResponse = false;
			} else if("Release".equals(localName)) {
				inRelease = false;
			} else if("CurrentUpdate".equals(localName)) {
				inCurrentUpdate = false;
			} else if("NextUpdate".equals(localName)) {
				inNextUpdate = false;
			} else if("NextPoll".equals(localName)) {
				inNextPoll = false;
			} else if("Item".equals(localName)) {
				inItem = false;
			} else if("dbid".equals(localName)) {
				inDbId = false;
			} else if("amazonLink".equals(localName)) {
				inAmazonLink = false;
			} else if("musicloadLink".equals(localName)) {
				inMusicloadLink = false;
				tempParserSection = "";
			} else if("googlePlayLink".equals(localName)) {
				inGoogleplayLink = false;
			} else if("facebookLikeLink".equals(localName)) {
				inFacebookLikeLink = false;
			} else if("start_time".equals(localName)) {
				inStartTime = false;
			} else if("length".equals(localName)) {
				inLength = false;
			} else if("artist".equals(localName)) {
				inArtist = false;
			} else if("song".equals(localName)) {
				inSong = false;
			} else if("imageItems".equals(localName)) {
				inImageItems = false;
			} else if("image_50".equals(localName)) {
				inImage50 = false;
			} else if("image_120".equals(localName)) {
				inImage120 = false;
			} else if("image_150".equals(localName)) {
				inImage150 = false;
			} else if("image_200".equals(localName)) {
				inImage200 = false;
			} else if("image_300".equals(localName)) {
				inImage300 = false;
			} else if("image_400".equals(localName)) {
				inImage400 = false;
			} else if("CountDown".equals(localName)) {
				inCountDown = false;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			// Text inside Release is ignored even when the same element names appear there.
			// Earlier branches take precedence, so a set inCurrentUpdate wins over any Item flag.
			if(inResponse && !inRelease) {
				if(inCurrentUpdate) {
					result.setCurrentUpdate(new String(ch, start, length));
				} else if(inNextUpdate) {
					result.setNextUpdate(new String(ch, start, length));
				} else if(inNextPoll) {
					// Each chunk is parsed on its own here, as it also is for dbid and CountDown,
					// so a value split across chunks or surrounded by whitespace throws
					// NumberFormatException.
					result.setNextPoll(Integer.parseInt(new String(ch, start, length)));
				} else if(inItem) {
					if(inDbId) {
						result.setDbId(Long.parseLong(new String(ch, start, length)));
					} else if(inAmazonLink) {
						// The gathered text is stored after every chunk, so the setter receives
						// each longer prefix, and the last call holds the whole link.
						result.setAmazonLink(tempParserSection += new String(ch, start, length));
					} else if(inMusicloadLink) {
						tempParserSection += new String(ch, start, length);
						result.setMusicloadLink(tempParserSection);
					} else if(inGoogleplayLink) {
						result.setGoogleplayLink(tempParserSection += new String(ch, start, length));
					} else if(inFacebookLikeLink) {
						result.setFacebookLikeLink(tempParserSection += new String(ch, start, length));
					} else if(inStartTime) {
						// Each chunk re-parses everything gathered so far. A partial timestamp
						// fails to parse, is logged, and stores the current time, and the final
						// chunk overwrites it with the fully parsed date.
						String tempStartTime = (tempParserSection += new String(ch, start, length));
						Date dateStartTime = new Date();
						try {
							dateStartTime = dateFormatStartTime.parse(tempStartTime);
						} catch (ParseException e) {
							Log.e(TAG, "Error: Couldn't parse tempStartTime");
						}
						result.setStartTime(dateStartTime);
					} else if(inLength) {
						// The text is kept unparsed. For example, chunks "3:" and then "45" give
						// setLength("3:") and then setLength("3:45").
						String tempLength = (tempParserSection += new String(ch, start, length));
						result.setLength(tempLength);
					} else if(inArtist) {
						String tempArtist = new String(ch, start, length);
						stringBuffer.append(tempArtist);
						// The buffer holds all artist chunks so far, so the last setArtist call
						// carries the whole name.
						result.setArtist(stringBuffer.toString());
					} else if(inSong) {
						String tempSong = new String(ch, start, length);
						stringBuffer.append(tempSong);
						result.setSong(stringBuffer.toString());
					} else if(inImageItems) {
						if(inImage50) {
							result.setImageUrl50px(tempParserSection += new String(ch, start, length));
						} else if(inImage120) {
							result.setImageUrl120px(tempParserSection += new String(ch, start, length));
						} else if(inImage150) {
							result.setImageUrl150px(tempParserSection += new String(ch, start, length));
						} else if(inImage200) {
							result.setImageUrl200px(tempParserSection += new String(ch, start, length));
						} else if(inImage300) {
							result.setImageUrl300px(tempParserSection += new String(ch, start, length));
						} else if(inImage400) {
							result.setImageUrl400px(tempParserSection += new String(ch, start, length));
						}
					} else if(inCountDown) {
						result.setCountDown(Integer.parseInt(new String(ch, start, length)));
					}
				}
			}
		}
		
		@Override
		public void endDocument() throws SAXException {}
	}
}
