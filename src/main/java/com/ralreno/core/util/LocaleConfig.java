package com.ralreno.core.util;

public class LocaleConfig {

    /**
     * 
     * LANGUAGE_MODIFIABLE: Language can be modified by setting
     * ENGLISH_ONLY: Only English
     */
    public static enum LanguageMode {
    	LANGUAGE_MODIFIABLE, ENGLISH_ONLY
    }
    
    /**
     * This is public and non-final, so any code can switch the mode at runtime. It starts as
     * LANGUAGE_MODIFIABLE.
     */
    public static LanguageMode languageMode = LanguageMode.LANGUAGE_MODIFIABLE;

    // en
    public static final String EN_US = "en_US";
    // zh-CN
    public static final String ZH_CN = "zh_CN";
    // es-US
    public static final String ES_RUS = "es_rUS";
}
