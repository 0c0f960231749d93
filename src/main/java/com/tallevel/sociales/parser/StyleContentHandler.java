/*
 * Parses a style XML document with SAX into Style objects appended to the caller's list. Each
 * style element creates a style from its parent and name attributes, tags it with the current
 * group and a running id, and becomes the target for the property elements that follow. Those
 * property elements pass each attribute through setValueTagParams. A group element sets the group
 * for later styles. The constructor fixes a screen-based multiplier that scales size values, so a
 * property must come after its style element.
 */
package com.tallevel.sociales.parser;

import android.content.Context;
import android.util.TypedValue;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.objects.Style.Property;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	Se encarga de parsear los estilos
 * 
 *
 */
public class StyleContentHandler extends ContentHandlerBaseImpl {
	private List<Style> styles;
	private Style style;
	private int count;
	private int group;
	
	
	/**
	 * Scale factor for size values, computed once in the constructor from the screen diagonal in
	 * inches.
	 */
	private double multiplier;
	private static final double SCREEN_BASELINE_IN = 5.0;
	private static final double GROWTH_RATE = 0.3;

	private static final String TAG_STYLE = "style";
	private static final String TAG_GROUP = "group";

	private static final String TAG_NAME = "name";
	private static final String TAG_PROPERTY = "property";

	private static final String TAG_VALUE_COLOR = "color";
	private static final String TAG_VALUE_BGCOLOR = "bgcolor";
	private static final String TAG_VALUE_SIZE = "size";
	private static final String TAG_VALUE_BOLD = "bold";
	private static final String TAG_VALUE_MARGIN = "margin";
	private static final String TAG_VALUE_RADIUS = "radius";
	private static final String TAG_VALUE_ALWAYS = "always";
	private static final String TAG_SCALE = "scale";

	private static final String TAG_ID = "id";
	private static final String TAG_VALUE_PARENT = "parent";

	public static final int INIT_COLOR = 0x1;
	public static final int INIT_BGCOLOR = 0x2;
	public static final int INIT_SIZE = 0x3;
	public static final int INIT_BOLD = 0x4;
	public static final int INIT_MARGIN = 0x5;
	public static final int INIT_RADIUS = 0x6;
	public static final int INIT_ALWAYS = 0x7;
	public static final int INIT_SCALE = 0x8;

	/**
	 * Order matters: each INIT_ value equals the position of its name here (color at 1 through
	 * scale at 8), and parent at 0 matches no case in setValueTagParams.
	 */
	private static final String[] TAG_NAME_VALUES = { TAG_VALUE_PARENT,
		TAG_VALUE_COLOR, TAG_VALUE_BGCOLOR, TAG_VALUE_SIZE, TAG_VALUE_BOLD,
		TAG_VALUE_MARGIN, TAG_VALUE_RADIUS, TAG_VALUE_ALWAYS, TAG_SCALE };
	
	public StyleContentHandler(Context pCon, List<Style> pStyles, int pPlazaColor) {
		styles = pStyles;
		Style.setPlazaColor(pPlazaColor);
		// Pixels in one physical inch on this display; dividing the width/height diagonal by it
		// gives inches.
		float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1,
				pCon.getResources().getDisplayMetrics());
		double diagonal = Math.sqrt((Math.pow(
				Screen.getWidth(pCon), 2))
				+ (Math.pow(Screen.getHeight(pCon), 2)));
		double pulgDiag = diagonal / value;
		// Both branches reduce to 1 + GROWTH_RATE × (inches / 5 − 1): a 10-inch diagonal gives
		// 1.3, a 4-inch one gives 0.94, and exactly 5 inches gives 1.
		if (pulgDiag > SCREEN_BASELINE_IN) {
			multiplier = (1 + GROWTH_RATE * ((pulgDiag / SCREEN_BASELINE_IN) - 1));
		} else {
			multiplier = (1 - GROWTH_RATE * (1 - (pulgDiag / SCREEN_BASELINE_IN)));
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clears the inherited text buffer at the start of each element.
		sb.delete(0, sb.length());
		if (TAG_STYLE.equalsIgnoreCase(localName)) {
			style = Style.getStyle(attributes.getValue(TAG_VALUE_PARENT),
					attributes.getValue(TAG_NAME));
			style.setGroup(group);
			// Ids run 0, 1, 2… in document order for this handler, across all groups.
			style.setId(count++);
			styles.add(style);
		} else if (TAG_PROPERTY.equalsIgnoreCase(localName)) {
			// Uses the most recent style; a property element before any style element meets a null
			// style and throws.
			Property prop = style.getProperty(attributes.getValue(TAG_NAME));
			for (int i = 0; i < attributes.getLength(); i++) {
				setValueTagParams(prop, attributes.getLocalName(i),
						attributes.getValue(i));
			}
		} else if (TAG_GROUP.equalsIgnoreCase(localName)) {
			// Applies to every style element that follows until the next group element; before any
			// group element the field is 0.
			group = Utilities.coarseInt(attributes.getValue(TAG_ID), 0);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
	}

	private void setValueTagParams(Property pParams, String tag, String value) {
		switch (findTag(TAG_NAME_VALUES, tag)) {
		case INIT_COLOR:
			pParams.setColor(value);
			break;
		case INIT_BGCOLOR:
			pParams.setBgColor(value);
			break;
		case INIT_SIZE:
			// Scaled and truncated to int: 14 with multiplier 1.3 gives 18. A non-numeric value
			// makes Integer.valueOf throw NumberFormatException.
			pParams.setSize((int) (multiplier * Integer.valueOf(value)));
			break;
		case INIT_BOLD:
			pParams.setBold(value);
			break;
		case INIT_MARGIN:
			pParams.setMaring(value);
			break;
		case INIT_RADIUS:
			pParams.setRadius(value);
			break;
		case INIT_ALWAYS:
			pParams.setAlways(value);
			break;
		case INIT_SCALE:
			pParams.setScale(value);
			break;
		default:
			break;
		}
	}
}
