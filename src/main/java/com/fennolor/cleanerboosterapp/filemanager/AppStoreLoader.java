/*
 * Turns each <app> start tag of a resource XML parser into an AppEntry by reading five attributes
 * by name, with no namespace; a missing attribute leaves that field null. The parser is closed in
 * the finally block, after a success or a failure alike.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads the store entries of R.xml.app_data: one <app> element per entry, its fields as attributes.
 */
public class AppStoreLoader {

    /**
     * Null when the xml cannot be read, so the store shows no list.
     */
    public ArrayList<AppEntry> loadFromXml(XmlResourceParser parser) {
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        try {
            // next() advances one event and getEventType then reports that same event; start tags
            // named anything other than "app" are skipped.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("app"))
                    apps.add(new AppEntry(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "rating"),
                            parser.getAttributeValue(null, "description"), parser.getAttributeValue(null, "icon"),
                            parser.getAttributeValue(null, "package")));
            }
        } catch (Exception e) {
            // Any exception throws away the entries already read, so the caller gets null rather
            // than a partial list.
            return null;
        } finally {
            // Runs after both the normal return and the null return, so the parser is never left
            // open.
            parser.close();
        }
        return apps;
    }

    /**
     * The five fields are set only by the constructor and have getters but no setters.
     */
    public static class AppEntry {
        private String name;
        private String rating;
        private String description;
        private String iconName;
        private String packageName;

        AppEntry(String name, String rating, String description, String iconName, String packageName) {
            this.name = name;
            this.rating = rating;
            this.description = description;
            this.iconName = iconName;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public String getRating() {
            return rating;
        }

        public String getDescription() {
            return description;
        }

        public String getIconName() {
            return iconName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
