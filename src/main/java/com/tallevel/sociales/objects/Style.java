/*
 * Keeps named line styles for sections, each a map from a tag such as title or image to a Property
 * with color, background, size, bold, margin, radius and scale. A static registry maps names to
 * styles, and the static block fills it with five parents that differ only in their title.
 * getStyle derives a new style by deep-copying a registered parent, or starts from the default
 * title when the parent is unknown. It then registers the result under its own name so later
 * styles can inherit from it. Colors given as the word plaza resolve to the value last passed to
 * setPlazaColor.
 */
package com.tallevel.sociales.objects;

import android.graphics.Color;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Propiedades de las lineas en las seciones
 */
public class Style implements Serializable {
    public final static String PARENT_PRINCIPAL = "Principal";
    public final static String PARENT_FOTONOTA = "Fotonota";
    public final static String PARENT_SECUNDARIA = "Secundaria";
    public final static String PARENT_DOBLEL = "DobleL";
    public final static String PARENT_DOBLER = "DobleR";
    public final static String TRUE = "1";
    public final static String KEY_PLAZA = "plaza";
    /**
     * Registry of styles usable as parents, keyed by name; it is declared before the static block
     * at the end of the class, so it already exists when buildParents runs.
     */
    private static final Map<String, Style> parents = new HashMap<>();
    /**
     * Read only when a color string equals plaza, and copied into the property at that moment, so
     * a later setPlazaColor does not change colors already parsed.
     */
    private static int plazaColor;

    private int layout;
    private int group;
    private String name;
    private Map<String, Property> properties = new HashMap<>();

    private int id;

    public int getId() {

        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private Style() {
    }

    public static void setPlazaColor(int color) {
        plazaColor = color;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Creates the property on first request and stores it, so later calls with the same tag return
     * the same instance and changes to it stay in this style.
     */
    public Property getProperty(String tag){
        Property listProp;
        if(properties.containsKey(tag)){
            listProp = properties.get(tag);
        }else{
            listProp = new Property(tag);
            properties.put(tag, listProp);
        }
        return listProp;
    }

    /**
     * Returns the live map rather than a copy, so edits through it change this style.
     */
    public Map<String, Property> getProperties(){
        return properties;
    }

    public int getLayout(){
        return layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Null or empty names are not registered, and an existing entry is kept, so here the first
        // style given a name stays its parent.
        if(!Utilities.isNullorEmpty(name)){
            if(!parents.containsKey(name))
                parents.put(name, this);
        }
    }

    /**
     * Fills the given empty style with this style's name, layout and a fresh copy of each
     * property, so edits to the copy never reach the parent; group and id stay at their defaults.
     */
    private Style clone(Style style) {
        style.properties = new HashMap<>();
        style.name = name;
        style.layout = layout;
        for (String key : properties.keySet()) {
            style.properties.put(key, properties.get(key).clone(new Property(key)));
        }
        return style;
    }

    public static Style getStyle(String parent, String name){
        Style style;
        // Example: getStyle("Principal", "Portada") copies the 38-size bold title of Principal,
        // names the copy Portada and registers it, so a later getStyle("Portada", x) inherits that
        // title.
        if(parents.containsKey(parent)){
            Style parentStyle =  parents.get(parent);
            style = parentStyle.clone(new Style());
            style.setName(name);
            // Unlike setName, this replaces any style already registered under the name, so the
            // newest derived style becomes the parent for that name.
            parents.put(name, style);
        }else {
            // Unknown parent: the style gets only the default title (size 18, not bold) and is
            // registered by setName only if its name is new and not empty.
            style = new Style();
            style.properties = getParentProperty(-1);
            style.setName(name);
        }
        return style;
    }

    private static void buildParents(){
        // Array order matters because index i is passed to getParentProperty: Principal gets case
        // 0, Fotonota case 1 and the other three the default.
        String[] names = {PARENT_PRINCIPAL, PARENT_FOTONOTA, PARENT_SECUNDARIA, PARENT_DOBLEL, PARENT_DOBLER};
        for (int i = 0; i < names.length; i++) {
            Style style = new Style();
            style.name = names[i];
            style.properties = getParentProperty(i);
            parents.put(style.name, style);
        }
    }

    /**
     * Builds a new map on every call, so styles never share Property instances; any index other
     * than 0 or 1, including -1, gives an 18-size title that is not bold.
     */
    private  static Map<String, Property> getParentProperty(int parent){
        Map<String, Property> properties = new HashMap<>();

        switch (parent) {
            case 0:
                //Principal
                Property prop = new Property(Property.TITLE);
                prop.setSize(38);
                prop.setBold(true);
                properties.put(Property.TITLE, prop);
                break;
            case 1:
                //Fotonota
                prop = new Property(Property.TITLE);
                prop.setSize(30);
                prop.setBold(true);
                properties.put(Property.TITLE, prop);
                break;
            default:
                //Secundaria, DobleL, DobleR y estilos sin padre
                prop = new Property(Property.TITLE);
                prop.setSize(18);
                properties.put(Property.TITLE, prop);
        }
        return properties;
    }

    public static class Property implements Serializable{
        public static final String TITLE = "title";
        public static final String RESUME = "resume";
        public static final String CATEGORY = "category";
        public static final String IMAGE = "image";
        public static final String BORDER = "border";
        private String name;

        private int color;
        private int bgColor;
        private int size;
        private boolean bold;

        private boolean always;
        private int maring;
        private int radius;

        private int scale;

        private Property(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }

        public void setTagName(String name){
            this.name = name;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * The word plaza, in any case, selects the shared plaza color; other text goes to
         * Color.parseColor, which throws IllegalArgumentException when it cannot parse it.
         */
        public void setColor(String  color) {
            this.color = Style.KEY_PLAZA.equalsIgnoreCase(color) ? Style.plazaColor : Color.parseColor(color);
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }
        public void setBgColor(String bgColor) {
            this.bgColor = Style.KEY_PLAZA.equalsIgnoreCase(bgColor) ? Style.plazaColor : Color.parseColor(bgColor);
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setBold(int bold) {
            this.bold = (1 == bold);
        }

        /**
         * Only exactly "1" counts as true, so "true" or "yes" give false; the int overloads
         * likewise accept only 1.
         */
        public void setBold(String bold) {
            this.bold = Style.TRUE.equalsIgnoreCase(bold);
        }

        public boolean isAlways() {
            return always;
        }

        public void setAlways(int always) {
            this.always = (1 == always);
        }

        public void setAlways(boolean always) {
            this.always = always;
        }

        public void setAlways(String always) {
            this.always = Style.TRUE.equalsIgnoreCase(always);
        }

        public int getMaring() {
            return maring;
        }

        public void setMaring(int maring) {
            this.maring = maring;
        }

        public void setMaring(String maring) {
            this.maring = Utils.coarseInt(maring, 0);
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }
        public void setRadius(String radius) {
            this.radius = Utils.coarseInt(radius, 0);
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }
        public void setScale(String scale) {
            this.scale = Utils.coarseInt(scale, 0);
        }

        /**
         * Copies every field into the given instance and returns it, name included, so the
         * target's own name is replaced by this one's.
         */
        Property clone(Property property) {
            property.bold = bold;
            property.always = always;
            property.color = color;
            property.bgColor = bgColor;
            property.size = size;
            property.maring = maring;
            property.radius = radius;
            property.name = name;
            property.scale = scale;
            return property;
        }
    }

    static {
        buildParents();
    }
}
