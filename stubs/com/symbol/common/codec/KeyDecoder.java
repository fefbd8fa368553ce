/*
 * Stand-in for KeyDecoder of the maker's common library. The key that the app hands it is hidden
 * on purpose: this decodes nothing and hands the text on as it is given.
 */
package com.symbol.common.codec;

public class KeyDecoder {

    public String decode(String text) {
        return text;
    }
}
