package com.bokecc.sdk.mobile.live.util.json.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.util.IOUtils;

/**
 * Reads META-INF/services provider files for a service type and creates each listed class through
 * its no-argument constructor.
 */
public class ServiceLoader {
    /**
     * Shared by all calls and all services, so each provider file URL is read at most once per
     * process. Loading the same service again from the same loader returns an empty set.
     */
    private final static Set<String> loadedUrls = new HashSet<String>();

    public static <T> Set<T> load(Class<T> service, ClassLoader loader) {
        // A null loader gives an empty set. No other loader is tried.
        if (loader == null) {
            return Collections.emptySet();
        }

        Set<T> services = new HashSet<T>();
        String className = service.getName();
        String fullName = "META-INF/services/" + className;

        Set<String> classNames = new HashSet<String>();
        try {
            // Any failure while listing or reading files ends the scan. Names collected before the
            // failure are still instantiated.
            Enumeration<URL> urls = loader.getResources(fullName);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();

                if (loadedUrls.contains(url.toString())) {
                    continue;
                }
                load(url, classNames);
                loadedUrls.add(url.toString());
            }
        } catch (Throwable x) {
            // ignore
        }

        // A class that fails to load or construct is skipped without notice. The result set has no
        // defined order.
        for (String name : classNames) {
            try {
                Class<?> serviceClass = loader.loadClass(name);
                T service_instance = (T) serviceClass.newInstance();
                services.add(service_instance);
            } catch (Exception e) {
                // ignore
            }
        }

        return services;
    }

    /**
     * One class name per line. Text after '#' is dropped, blank lines are ignored, and repeated
     * names collapse in the set.
     */
    public static void load(URL url, Set<String> names) throws IOException {
        InputStream is = null;
        BufferedReader r = null;
        try {
            is = url.openStream();
            r = new BufferedReader(new InputStreamReader(is, "utf-8"));
            while (true) {
                String line = r.readLine();
                if (line == null) {
                    break;
                }
                int ci = line.indexOf('#');
                if (ci >= 0) {
                    line = line.substring(0, ci);
                }
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                names.add(line);
            }
        } finally {
            IOUtils.close(r);
            IOUtils.close(is);
        }
    }
}
