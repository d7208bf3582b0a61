package com.dalbemex.component.steamlogin.bot.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Form fields (or headers) in the order they were first added. Adding a name again replaces its value,
 * so a request built once and resent with a fresh code carries each field once.
 */
public class NameValuePairList implements Iterable<NameValuePairList.NameValuePair> {

    private final List<NameValuePair> mPairs = new ArrayList<>();

    public NameValuePairList() {
    }

    /**
     * The value may be null; SteamWeb sends it as an empty value.
     */
    public void add(String name, String value) {
        // Names are compared case-sensitively; at most one pair matches, because add never stores
        // a name twice.
        for (NameValuePair pair : mPairs) {
            if (pair.name.equals(name)) {
                pair.value = value;
                return;
            }
        }
        mPairs.add(new NameValuePair(name, value));
    }

    @Override
    public Iterator<NameValuePair> iterator() {
        // Iterates the live list, so adding a new name while iterating throws
        // ConcurrentModificationException.
        return mPairs.iterator();
    }

    public static class NameValuePair {
        private final String name;
        private String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
