// Stand-in for the APICloud engine's app info: the feature params of the app's config.xml,
// <feature name="..."><param name="..." value="..."/></feature>.
package com.uzmap.pkg.uzcore.uzmodule;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppInfo {

    private final Map<String, String> features = new HashMap<String, String>();

    public AppInfo(InputStream configXml) throws Exception {
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configXml)
                .getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            Element feature = (Element) param.getParentNode();
            features.put(feature.getAttribute("name") + "/" + param.getAttribute("name"), param.getAttribute("value"));
        }
    }

    /** Returns null when the app sets no such param. */
    public String getFeatureValue(String feature, String param) {
        return features.get(feature + "/" + param);
    }
}
