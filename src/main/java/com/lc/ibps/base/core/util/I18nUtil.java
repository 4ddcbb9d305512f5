/*
 * Looks up localized text by key in the messages bundle, loaded once for the default locale.
 */
package com.lc.ibps.base.core.util;

import java.util.ResourceBundle;

/**
 * <pre>
 * 描述：国际化消息，取自 messages 资源包
 * </pre>
 */
public class I18nUtil {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

    public static String getMessage(String key) {
        return BUNDLE.getString(key);
    }

}
