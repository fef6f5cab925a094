/*
 * Parses one forecast time slot from an XML DOM node into start and end dates, temperature,
 * symbol, wind speed and direction, and period. The fields are package-private, so WeatherForecast
 * reads them directly when it merges slots.
 */
package se.valnovia.golf.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WeatherData {
    Date startDate;// "from" attribute
    Date endDate;// "to" attribute
    double temperature;// "value" attribute of <temperature>
    String symbol;// "var" attribute of <symbol>
    double windSpeed;// "mps" attribute of <windSpeed>
    double windDirection;// "deg" attribute of <windDirection>
    int period;// "period" attribute

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindDirection() {
        return windDirection;
    }

    public int getPeriod() {
        return period;
    }

    public WeatherData(Node node) {
        // The pattern has no time zone, so the times are read in the device's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // A ParseException is only printed; the date that failed, and any date after it, stay
            // null while the rest of the node is still parsed. A missing from or to attribute
            // throws NullPointerException instead.
            startDate = dateFormat.parse(node.getAttributes().getNamedItem("from").getNodeValue());
            endDate = dateFormat.parse(node.getAttributes().getNamedItem("to").getNodeValue());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The cast requires the node to be an element. getElementsByTagName searches every
        // descendant, and only the first match of each tag is used.
        Element element = (Element)node;

        // A missing child element or attribute makes item(0) or getNamedItem return null, and the
        // chained call then throws NullPointerException.
        temperature = Double.parseDouble(element.getElementsByTagName("temperature").item(0).getAttributes().getNamedItem("value").getNodeValue());
        symbol = element.getElementsByTagName("symbol").item(0).getAttributes().getNamedItem("var").getNodeValue();
        windSpeed = Double.parseDouble(element.getElementsByTagName("windSpeed").item(0).getAttributes().getNamedItem("mps").getNodeValue());
        windDirection = Double.parseDouble(element.getElementsByTagName("windDirection").item(0).getAttributes().getNamedItem("deg").getNodeValue());
        // getAttribute returns an empty string when period is absent, and Integer.parseInt rejects
        // that with NumberFormatException.
        period = Integer.parseInt(element.getAttribute("period"));
    }
}
