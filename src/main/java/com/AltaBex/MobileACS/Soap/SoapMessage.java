package com.AltaBex.MobileACS.Soap;

import android.content.Context;
import android.util.Pair;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.TR069Utilities;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Purpose: Class for creating and parsing SOAP messages
 * <p>
 * Requirements:
 * 1. The method that travels through here is considered supported (In this class we simply run the operations requested and not check the legality)
 */

public class SoapMessage {
    /**
     * Holds a single SOAP message: either an empty document filled by one Build call, or one
     * parsed from text. It is null if the constructor failed.
     */
    private Document xmlDoc;

    /**
     * simple constructor
     * has all the basic (and mandatory) structure for a simple SOAP message
     */
    public SoapMessage() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // On failure xmlDoc stays null, and every Build method then throws a
            // NullPointerException.
            xmlDoc = db.newDocument();
        } catch (Exception e) {
            //xml parser exception
            System.out.println("Failed to initialize xml parser");
            DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "01", "(Failed to initialize xml parser)", "00-00-00-00-00-00", getClass().getName());
            e.printStackTrace();
        }
    }

    /**
     * Create a SOAP message from a string by parsing it to XML form
     *
     * @param msg Soap or XML message
     */
    public SoapMessage(String msg) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DTDs and entity expansion where the parser supports it
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(msg));
            // If msg is not well-formed, or holds a DOCTYPE where the feature above is supported,
            // parse throws. xmlDoc then stays null, so every later getter fails with a
            // NullPointerException.
            xmlDoc = db.parse(is);
            // normalize merges adjacent text nodes and drops empty ones, so getTextContent and the
            // fixed child indexes used below see one text node between elements.
            xmlDoc.getDocumentElement().normalize();
        } catch (Exception e) {
            //xml parser exception
            System.out.println("Failed to initialize xml parser");
            DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "02", "(Failed to initialize xml parser)", "00-00-00-00-00-00", getClass().getName());

            e.printStackTrace();
        }
    }

    /**
     * @param node The parent node to which we add the Element
     * @param name the name of the new Element
     * @param doc  the SOAP xml message to be edit
     */
    public void addChild(Element node, String name, Document doc) {
        node.appendChild(doc.createElement(name));
    }

    /**
     * @param node  The parent node to which we add the Element
     * @param name  the name of the new Element
     * @param value the value of said element.
     * @param doc   the SOAP xml message to be edit
     */
    public static void addChildWithValue(Element node, String name, String value, Document doc) {
        Element child = doc.createElement(name);
        // Characters such as & and < in value are escaped when toString serializes the document.
        child.appendChild(doc.createTextNode(value));
        node.appendChild(child);
    }

    /**
     * @param node     The parent node to which we add the Element
     * @param name     the name of the new Element
     * @param att      attribute to add to the Element
     * @param attvalue value of the attribute above
     * @param value    value of the Element
     * @param doc      the SOAP xml message to be edit
     */
    public static void addChildWithAttributeValue(Element node, String name, String att, String attvalue, String value, Document doc) {
        Element child = doc.createElement(name);
        child.setTextContent(value);
        child.setAttribute(att, attvalue);
        node.appendChild(child);
    }

    /**
     * @param node      The parent node to which we add the Element
     * @param name      the name of the new Element
     * @param att       first attribute to add to the Element
     * @param attvalue  value of the first attribute above
     * @param att2      second attribute to add to the Element
     * @param attvalue2 value of the second attribute above
     * @param doc       the SOAP xml message to be edit
     */
    public static void addChildWithAttributes(Element node, String name, String att, String attvalue, String att2, String attvalue2, Document doc) {
        Element child = doc.createElement(name);
        child.setAttribute(att, attvalue);
        child.setAttribute(att2, attvalue2);
        node.appendChild(child);
    }

    /**
     * @param node  The parent node to which we add the Element
     * @param name  the name of the new Element
     * @param att   attribute to add to the Element
     * @param value value of the attribute above
     * @param doc   the SOAP xml message to be edit
     */
    public void addChildWithAttribute(Element node, String name, String att, String value, Document doc) {
        Element child = doc.createElement(name);
        child.setAttribute(att, value);
        node.appendChild(child);
    }

    /**
     * Building a TR-069 Reboot RPC-request SOAP message
     *
     * @param id ID number to be incorporate into the message
     */
    public void BuildRebootRequest(String id) {
        // Element and attribute names carry their prefixes literally, because the document is not
        // built with namespaces. The xmlns attributes below are what bind those prefixes in the
        // serialized text.
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(id));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);


        Element body = xmlDoc.createElement("soapenv:Body");
        Element reboot = xmlDoc.createElement("cwmp:Reboot");
        reboot.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        addChildWithValue(reboot, "CommandKey", "CmdReboot", xmlDoc);
        body.appendChild(reboot);
        root.appendChild(body);
        // A Document accepts only one document element, so each instance can hold one built
        // message. A second Build call, or one on an instance made from parsed text, throws a
        // DOMException here.
        xmlDoc.appendChild(root);

    }

    /**
     * Building a TR-069 TransferCompleteResponse SOAP message
     *
     * @param id ID number to be incorporate into the message
     */
    public void BuildTransferCompleteResponse(String id) {
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(id));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);


        Element body = xmlDoc.createElement("soapenv:Body");
        // TransferCompleteResponse gets no children, only the encoding style attribute.
        addChildWithAttribute(body, "cwmp:TransferCompleteResponse", "soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/", xmlDoc);
        root.appendChild(body);
        xmlDoc.appendChild(root);

    }

    /**
     * Building a TR-069 SetParameterValues RPC-request SOAP message
     * 1. Conforms with the SetParameterValues RPC-request (no EnvelopeSpecifier attribute for the parameterList, no ParameterKey <--> optional)
     *
     * @param id         ID number to be incorporate into the message
     * @param parameters An ArrayList filled with pairs representing the parameters attributes to be set.
     */
    public void BuildSetParameterRequest(String id, ArrayList<Pair<String, String>> parameters) {
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(id));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");
        Element parameterList = xmlDoc.createElement("ParameterList");
        // The declared count must match the number of ParameterValueStruct children. Two pairs
        // give "cwmp:ParameterValueStruct[2]"; an empty list gives "[0]" with no children.
        parameterList.setAttribute("soap:arrayType", "cwmp:ParameterValueStruct[" + parameters.size() + "]");
        // This redeclares the soap prefix with a trailing slash. Within ParameterList,
        // soap:arrayType and the soap:string types below resolve to this URI rather than the
        // root's.
        parameterList.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding/");

        for (int i = 0; i < parameters.size(); i++) {
            Element parameterStruct = xmlDoc.createElement("ParameterValueStruct");
            // Each pair's first is the parameter name and its second the value. The Value element
            // is typed soap:string, under the soap prefix bound on ParameterList.
            addChildWithAttributeValue(parameterStruct, "Name", "xsi:type", "xsd:string", parameters.get(i).first, xmlDoc);
            addChildWithAttributeValue(parameterStruct, "Value", "xsi:type", "soap:string", parameters.get(i).second, xmlDoc);
            parameterList.appendChild(parameterStruct);
        }
        Element setParameter = xmlDoc.createElement("cwmp:SetParameterValues");
        setParameter.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        setParameter.appendChild(parameterList);

        body.appendChild(setParameter);
        root.appendChild(body);
        xmlDoc.appendChild(root);
    }


    public void BuildDownloadConfigFileRequest(String reqNum, String fileName, Context context) {
        // cpe must be non-null, since its MAC is read to build the URL below.
        CPE cpe = DataManager.getCurrentSelectedCPE(context);
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(reqNum));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);
        Element body = xmlDoc.createElement("soapenv:Body");
        Element download = xmlDoc.createElement("cwmp:Download");
        download.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        addChildWithValue(download, "CommandKey", "ConfigDownload", xmlDoc);
        // TR-069 numbers file types per RPC, so Download uses "3 Vendor Configuration File" while
        // Upload uses "1 Vendor Configuration File". The two strings are not interchangeable.
        addChildWithAttributeValue(download, "FileType", "xsi:type", "xsd:string", "3 Vendor Configuration File", xmlDoc);
        // The file name is prefixed with the CPE's MAC and an underscore. With getMAC() returning
        // M and fileName "cfg.xml", the URL ends in "/M_cfg.xml".
        addChildWithAttributeValue(download, "URL", "xsi:type", "xsd:string", "http://192.168.1.10:80/" + cpe.getMAC() + "_" + fileName, xmlDoc);
        // xsi:nil="true" sends an empty element marked as having no value, as distinct from an
        // empty string.
        addChildWithAttributes(download, "Username", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributes(download, "Password", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributeValue(download, "FileSize", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);
        addChildWithAttributes(download, "TargetFileName", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributeValue(download, "DelaySeconds", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);
        addChildWithAttributes(download, "SuccessURL", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributes(download, "FailureURL", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        body.appendChild(download);
        root.appendChild(body);
        xmlDoc.appendChild(root);
    }

    public void BuildUploadConfigFileRequest(String reqNum) {
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(reqNum));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);
        Element body = xmlDoc.createElement("soapenv:Body");
        Element upload = xmlDoc.createElement("cwmp:Upload");
        upload.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        addChildWithValue(upload, "CommandKey", "ConfigUpload", xmlDoc);
        // Upload's file type number differs from Download's; see BuildDownloadConfigFileRequest.
        addChildWithAttributeValue(upload, "FileType", "xsi:type", "xsd:string", "1 Vendor Configuration File", xmlDoc);
        addChildWithAttributeValue(upload, "URL", "xsi:type", "xsd:string", "http://192.168.1.10:80/", xmlDoc);
        addChildWithAttributes(upload, "Username", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributes(upload, "Password", "xsi:type", "xsd:string", "xsi:nil", "true", xmlDoc);
        addChildWithAttributeValue(upload, "DelaySeconds", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);
        body.appendChild(upload);
        root.appendChild(body);
        xmlDoc.appendChild(root);
    }

    /**
     * Building a TR-069 GetParameterValues RPC-request SOAP message
     *
     * @param id         ID number to be incorporate into the message
     * @param parameters an ArrayList of the parameters to be get in the format [ArrayName].[n];
     *                   for example InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.Stats. When n is the index of the
     *                   item in the array.
     */
    public void BuildGetParameterRequest(String id, ArrayList<String> parameters) {
        Element root = xmlDoc.createElement("soapenv:Envelope");
        root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        Element header = xmlDoc.createElement("soapenv:Header");
        Element ID = xmlDoc.createElement("cwmp:ID");
        ID.appendChild(xmlDoc.createTextNode(id));
        ID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(ID);
        root.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");
        Element parameterNames = xmlDoc.createElement("ParameterNames");
        // Same count rule as the parameter list: three names give "xsd:string[3]", and an empty
        // list gives "[0]".
        parameterNames.setAttribute("soap:arrayType", "xsd:string[" + parameters.size() + "]");
        parameterNames.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding/");

        for (int i = 0; i < parameters.size(); i++) {
            addChildWithValue(parameterNames, "string", parameters.get(i), xmlDoc);
        }

        Element getParameterValues = xmlDoc.createElement("cwmp:GetParameterValues");
        getParameterValues.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        getParameterValues.appendChild(parameterNames);

        body.appendChild(getParameterValues);
        root.appendChild(body);
        xmlDoc.appendChild(root);
    }

    /**
     * Building a TR-069 InformResponse SOAP message.
     * Requirements:
     * 1. A single MaxEnvelope reference is enough
     *
     * @param response_id ID number to be incorporate into the message
     */
    public void BuildInformResponse(String response_id) {
        try {
            Element root = xmlDoc.createElement("soapenv:Envelope");
            root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            root.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
            root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            Element header = xmlDoc.createElement("soapenv:Header");
            Element ID = xmlDoc.createElement("cwmp:ID");
            ID.appendChild(xmlDoc.createTextNode(response_id));
            ID.setAttribute("soapenv:mustUnderstand", "1");
            header.appendChild(ID);
            root.appendChild(header);
            Element body = xmlDoc.createElement("soapenv:Body");
            Element response = xmlDoc.createElement("cwmp:InformResponse");
            response.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
            addChildWithValue(response, "MaxEnvelopes", "1", xmlDoc);
            body.appendChild(response);
            root.appendChild(body);
            xmlDoc.appendChild(root);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other builders, a failure here is logged and not thrown to the caller.
            // Such a failure includes appending a second document element, and it leaves the
            // document without a new root.
            DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "03", "", "00-00-00-00-00-00", getClass().getName());

        }
    }

    /**
     * @return The ID of the message
     */
    public String getMessageID() {
        // trim removes whitespace around the ID text, which indented input adds. This throws if no
        // cwmp:ID element exists.
        return textOfTag("cwmp:ID").trim();
    }

    /**
     * @return An ArrayList of the parameter structs represented as pairs
     */
    public ArrayList<Pair<String, String>> getParameterStructs() {
        ArrayList<Pair<String, String>> output = new ArrayList<>();
        NodeList valuelist = xmlDoc.getElementsByTagName("ParameterValueStruct");
        for (int i = 0; i < valuelist.getLength(); i++) {
            // Name and Value are found by their tags, so whitespace between them, as in indented
            // input, or none makes no difference.
            String name = ((Element) valuelist.item(i)).getElementsByTagName("Name").item(0).getTextContent();
            String value = ((Element) valuelist.item(i)).getElementsByTagName("Value").item(0).getTextContent();

            output.add(new Pair<>(name, value));
        }
        return output;
    }

    /**
     * @param name the name of the element we want to get the text out of.
     * @return the text of the first element in the xml-doc that matches the given tag
     */
    public String textOfTag(String name) {
        // Returns the text of the first match in document order, including the text of all its
        // descendants. item(0) is null when no element has this exact name, and that throws a
        // NullPointerException.
        return xmlDoc.getElementsByTagName(name).item(0).getTextContent();
    }

    /**
     * @return the RPC method of the message
     */
    public TR069Utilities.RPC_Method getType() {
        Element root = xmlDoc.getDocumentElement();
        // The parser is not namespace-aware by default, so tags match by their literal prefixed
        // name. Body is looked up with the prefix of the Envelope, whichever the device uses
        // (soap:Envelope gives soap:Body, soapenv:Envelope gives soapenv:Body).
        String body = root.getTagName().replaceFirst("[^:]*$", "Body");
        if (xmlDoc.getElementsByTagName(body).item(0).getChildNodes().item(0).getNodeName() != "#text") {
            return TR069Utilities.getMethodType(xmlDoc.getElementsByTagName(body).item(0).getChildNodes().item(0).getNodeName());
        } else {
            // Fallback when Body's first child is text. Index 3 of the root is taken as Body,
            // assuming the order whitespace, Header, whitespace, Body. Index 1 inside it is taken
            // as the first RPC element after leading whitespace.
            return TR069Utilities.getMethodType(root.getChildNodes().item(3).getChildNodes().item(1).getNodeName());
        }
    }

    /**
     * @return A string representing the xml-doc
     */
    @Override
    public String toString() {
        StreamResult result = new StreamResult(new StringWriter());
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // No XML declaration is written, so the output starts at the Envelope element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(xmlDoc);

            transformer.transform(source, result);
        } catch (Exception e) {
            e.printStackTrace();
            DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "04", "", "00-00-00-00-00-00", getClass().getName());
        }
        // CRLF is appended after the XML. If transform fails, the writer may hold partial text or
        // none, so the result can be just "\r\n".
        return result.getWriter().toString() + "\r\n";
    }
}
