/*
 * Fixed values for PDF report layout: indents, A4 page size, text sizes, header and footer
 * measures, and the date pattern.
 */
package com.valbetia.MDEpilepsy.reports;

public class Constants {
    public static final int DEFAULT_INDENT = 10;

    /**
     * Pattern with a two-digit day and month and a four-digit year, separated by dots.
     */
    public static final String DATE_FORMAT = "dd.MM.yyyy";

    public static final int A4_WIDTH = 595;
    public static final int A4_HEIGHT = 842;

    public static final int HEADER_INFO_TEXT_SIZE = 12;
    public static final int HEADER_PERIOD_TEXT_SIZE = 15;

    public static final int HEADER_HEIGHT = 65;
    public static final int HEADER_BOTTOM_INDENT = 540;
    public static final int HEADER_LINE_HEIGHT = 2;

    public static final int FOOTER_BOTTOM_INDENT = 5;
    public static final int FOOTER_TEXT_SIZE = 10;
}
