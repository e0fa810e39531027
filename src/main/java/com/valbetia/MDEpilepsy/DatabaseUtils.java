/*
 * The main method runs off-device and writes the OrmLite table configuration file to a fixed
 * absolute path inside the project's raw resources.
 */
package com.valbetia.MDEpilepsy;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;

public class DatabaseUtils extends OrmLiteConfigUtil {
    public static void main(String[] args) throws Exception {
        writeConfigFile(new File("f:\\ЭпиДень\\trunk\\dev" +
                                 "\\res\\raw\\ormlite_config.txt"));
    }
}
