/*
 * A SAX handler that turns a VAST document into a list of Ad objects. parse drives the parser, and
 * the start, characters and end callbacks share flag fields that track which element the parser is
 * inside. Text is collected between tags and read at each closing tag. There it is sent, by
 * element name, into the current ad, its linear creative, its companions or its extensions map. An
 * Ad is kept only if an InLine element opened inside it. The result is cached by array identity,
 * so passing the same array again returns the same list without a new parse.
 */
package com.obleno.sdk.csapi.adinfo.response.handler;

import com.obleno.sdk.csapi.adinfo.vo.ad.Ad;
import com.obleno.sdk.csapi.adinfo.vo.ad.Companion;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Collects the inline ads (Ad/InLine) of a VAST 2.0 or 4.0 document.
 */
public class AdInfoResponseHandler extends DefaultHandler {
    private byte[] parsedDocument;
    private List<Ad> ads = new ArrayList<Ad>();

    private Ad ad;
    private boolean inLine;
    private String creativeId;
    private boolean inLinear;
    private boolean inCompanion;
    private String companionResource;
    private boolean inExtensions;
    private String trackingEvent;
    private final StringBuilder text = new StringBuilder();

    /**
     * Parses document, unless it is the one this handler parsed last.
     *
     * @return the inline ads of document
     */
    public List<Ad> parse(byte[] document) throws ParserConfigurationException, SAXException, IOException {
        if (document != parsedDocument) {
            ads = new ArrayList<Ad>();
            ad = null;
            // This handler receives the SAX events itself. parsedDocument is set only after a
            // parse succeeds, so a document that threw is parsed again on the next call. An equal
            // copy held in another array is also parsed again.
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(document), this);
            parsedDocument = document;
        }
        return ads;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start tag means the value read at an end tag is only the text after the
        // last nested start tag.
        text.setLength(0);
        if (qName.equals("Ad")) {
            ad = new Ad();
            ad.adId = attributes.getValue("id");
            ad.sequence = attributes.getValue("sequence");
            inLine = false;
        } else if (qName.equals("InLine")) {
            inLine = true;
        } else if (qName.equals("Creative")) {
            // The id is kept until a Linear element opens, because it sits on Creative while the
            // linear data sits on a child element.
            creativeId = attributes.getValue("id");
        } else if (qName.equals("Linear")) {
            inLinear = true;
            if (ad != null)
                ad.creative.creativeId = creativeId;
        } else if (qName.equals("Companion")) {
            inCompanion = true;
            companionResource = null;
        } else if (qName.equals("Extensions")) {
            inExtensions = true;
        } else if (qName.equals("Tracking")) {
            trackingEvent = attributes.getValue("event");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        if (qName.equals("Ad")) {
            if (inLine)
                ads.add(ad);
            ad = null;
        }
        // Everything below needs an open inline ad, so elements of a Wrapper ad, or outside any
        // Ad, are ignored.
        if (ad == null || !inLine)
            return;
        // Extensions are checked before any other name, so an AdTitle inside Extensions goes into
        // the map, not into the title. Elements with empty text are not stored, and a repeated
        // name keeps its last value.
        if (inExtensions) {
            if (qName.equals("Extensions"))
                inExtensions = false;
            else if (!value.isEmpty())
                ad.extensions.put(qName, value);
        } else if (inCompanion) {
            if (qName.equals("Companion")) {
                inCompanion = false;
                ad.companions.add(new Companion(companionResource));
            } else if (companionResource == null && qName.matches("StaticResource|HTMLResource|IFrameResource")) {
                companionResource = value;
            }
        } else if (qName.equals("AdTitle")) {
            ad.title = value;
        } else if (qName.equals("Advertiser")) {
            ad.advertiser = value;
        } else if (qName.equals("Description")) {
            ad.description = value;
        } else if (qName.equals("Error")) {
            ad.errorUrl = value;
        } else if (qName.equals("Impression")) {
            // Only the first Impression is kept, and later ones are ignored.
            if (ad.impressionUrl == null)
                ad.impressionUrl = value;
        } else if (qName.equals("Linear")) {
            inLinear = false;
        } else if (inLinear) {
            endLinearElement(qName, value);
        }
    }

    private void endLinearElement(String qName, String value) {
        if (qName.equals("Duration")) {
            ad.creative.duration = parseDuration(value);
        } else if (qName.equals("MediaFile")) {
            ad.creative.mediaFileUrls.add(value);
        } else if (qName.equals("ClickThrough")) {
            ad.creative.clickThroughUrls.add(value);
        } else if (qName.equals("ClickTracking")) {
            ad.creative.clickTrackingUrls.add(value);
        } else if (qName.equals("Tracking")) {
            // URLs are grouped by the event attribute of the latest Tracking start tag, so two
            // start trackers give a list of two under start.
            if (!ad.creative.trackingEvents.containsKey(trackingEvent))
                ad.creative.trackingEvents.put(trackingEvent, new ArrayList<String>());
            ad.creative.trackingEvents.get(trackingEvent).add(value);
        }
    }

    /**
     * @param duration a VAST duration, HH:MM:SS or HH:MM:SS.mmm
     * @return the duration in milliseconds
     */
    private static long parseDuration(String duration) {
        // For 00:01:30.5 this is 0*3600 + 1*60 + 30.5 = 90.5 s, rounded to 90500 ms. A value
        // without two colons, or with a part that is not a number, throws and ends the parse.
        String[] parts = duration.split(":");
        return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}
