/*
 * Holds stream and tuning details for the current service, parsed from an XML document, plus a
 * width, height and aspect ratio derived from its video format text. The parsing constructor uses
 * a parser that does not load external entities or DTDs, takes service name and reference from the
 * first service element and every other value through Utils.getValue on the document element, then
 * splits the video format. The no-argument constructor fills only what equals needs, so empty
 * instances can still be compared.
 */
package com.weldebex.dreambox.api.streaminfo;

import com.weldebex.dreambox.api.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class StreamInfo {
	private String serviceName;
	private String serviceReference;
	private String provider;
	/**
	 * Identifier values are stored exactly as Utils.getValue returns them; none is converted to a
	 * number.
	 */
	private String vPid;
	private String aPid;
	private String pcrPid;
	private String tPid;
	private String tSid;
	private String oNid;
	private String sId;
	private String pmt;
	private String videoFormat;
	private String namespace;
	private String supportedCryptSystems;
	private String usedCryptSystems;
	
	/**
	 * Tuning and signal values are likewise kept as text, each read from a tag of matching name
	 * such as symbol_rate or guardinterval.
	 */
	private String satellite;
	private String frequency;
	private String symbol_rate;
	private String polarisation;
	private String inversion;
	private String fec;
	private String snr;
	private String agc;
	private String ber;
	private String lock;
	private String sync;
	private String modulation;
	private String bandwidth;
	private String constellation;
	private String guardInterval;
	private String transmission;
	private String coderatelp;
	private String coderatehp;
	private String hierarchyinfo;
	/**
	 * Derived from the video format rather than read from a tag of its own; 4:3 when that fails,
	 * null in a default instance.
	 */
	private String aspectRatio;
	
	/**
	 * Also derived from the video format, with a 640 by 480 fallback; both are 0 in a default
	 * instance.
	 */
	private int streamWidth;
	private int streamHeight;
	
	/**
	 * Sets the two strings equals calls equals on, plus the service reference; every other string
	 * stays null, width and height stay 0 and the aspect ratio stays null, so any two default
	 * instances are equal.
	 */
	public StreamInfo() {
		serviceName = "";
		serviceReference = "";
		frequency = "";
	}

	public StreamInfo(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the received XML.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The stream is closed only once parsing succeeds; if parse throws, closing falls to the
		// caller.
		Document doc = db.parse(is);
		is.close();
		
		// Name and reference come from the first service element, while the remaining values are
		// looked up under the document element.
		setServiceName(Utils.getValue(Utils.getElement(doc, "service", 0),"name"));
		setServiceReference(Utils.getValue(Utils.getElement(doc, "service", 0), "reference"));
		setProvider(Utils.getValue(doc.getDocumentElement(), "provider"));
		setVPid(Utils.getValue(doc.getDocumentElement(), "vpid"));
		setAPid(Utils.getValue(doc.getDocumentElement(), "apid"));
		setPcrPid(Utils.getValue(doc.getDocumentElement(), "pcrpid"));
		setTPid(Utils.getValue(doc.getDocumentElement(), "tpid"));
		setTSid(Utils.getValue(doc.getDocumentElement(), "tsid"));
		setONid(Utils.getValue(doc.getDocumentElement(), "onid"));
		setSId(Utils.getValue(doc.getDocumentElement(), "sid"));
		setPmt(Utils.getValue(doc.getDocumentElement(), "pmt"));
		// The raw video format text is kept as well as being split into width, height and aspect
		// ratio further down.
		setVideoFormat(Utils.getValue(doc.getDocumentElement(), "video_format"));
		setNamespace(Utils.getValue(doc.getDocumentElement(), "namespace"));
		setSupportedCryptSystems(Utils.getValue(doc.getDocumentElement(), "supported_crypt_systems"));
		
		setSatellite(Utils.getValue(doc.getDocumentElement(), "satellite"));
		setFrequency(Utils.getValue(doc.getDocumentElement(), "frequency"));
		setSymbol_rate(Utils.getValue(doc.getDocumentElement(), "symbol_rate"));
		setPolarisation(Utils.getValue(doc.getDocumentElement(), "polarisation"));
		setInversion(Utils.getValue(doc.getDocumentElement(), "inversion"));
		setFec(Utils.getValue(doc.getDocumentElement(), "fec"));
		
		setSnr(Utils.getValue(doc.getDocumentElement(), "snr"));
		setAgc(Utils.getValue(doc.getDocumentElement(), "agc"));
		setBer(Utils.getValue(doc.getDocumentElement(), "ber"));
		setLock(Utils.getValue(doc.getDocumentElement(), "lock"));
		setSync(Utils.getValue(doc.getDocumentElement(), "sync"));		
		
		setModulation(Utils.getValue(doc.getDocumentElement(), "modulation"));
		setBandwidth(Utils.getValue(doc.getDocumentElement(), "bandwidth"));
		setConstellation(Utils.getValue(doc.getDocumentElement(), "constellation"));
		setGuardInterval(Utils.getValue(doc.getDocumentElement(), "guardinterval"));
		setTransmission(Utils.getValue(doc.getDocumentElement(), "transmission"));
		setCoderatelp(Utils.getValue(doc.getDocumentElement(), "coderatelp"));
		setCoderatehp(Utils.getValue(doc.getDocumentElement(), "coderatehp"));
		setHierarchyinfo(Utils.getValue(doc.getDocumentElement(), "hierarchyinfo"));
		
		
		// The format is read again rather than taken from the field; the splitting below needs
		// width, x, height, a space, the ratio and one more space.
		String format = Utils.getValue(doc.getDocumentElement(), "video_format");
		int i;
		// For "720x576 16:9 i" the x is at 3, so width is 720, and the first space is at 7, so
		// height is the text from 4 to 7, 576. Any Throwable in either step, such as a missing x
		// or space or a non-numeric part, resets both values to 640 and 480, even when the width
		// had already parsed.
		try {
			setStreamWidth(Integer.parseInt(format.substring(0, i = format.indexOf('x'))));
			setStreamHeight(Integer.parseInt(format.substring(i+1, format.indexOf(' '))));
		}
		catch(Throwable t) {
			setStreamWidth(640);
			setStreamHeight(480);
		}
		
		// i is recomputed here, so this step does not depend on the one above. Continuing the
		// example, i becomes 8 and the next space is at 12, giving 16:9; with no space after the
		// ratio, as in "720x576 16:9", indexOf returns -1, substring throws and the ratio falls
		// back to 4:3.
		try {
			setAspectRatio(format.substring((i = format.indexOf(' ')+1), format.indexOf(' ', i)));
		}
		catch(Throwable t) {
			setAspectRatio("4:3");
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Public setters can change values that equals and hashCode use, so an instance held in a
	 * hash-based collection changes its hash if they are called after insertion.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceReference() {
		return serviceReference;
	}

	public void setServiceReference(String serviceReference) {
		this.serviceReference = serviceReference;
	}
	
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getVPid() {
		return vPid;
	}

	public void setVPid(String pid) {
		vPid = pid;
	}

	public String getAPid() {
		return aPid;
	}

	public void setAPid(String pid) {
		aPid = pid;
	}

	public String getTPid() {
		return tPid;
	}

	public void setTPid(String pid) {
		tPid = pid;
	}

	public String getTSid() {
		return tSid;
	}

	public void setTSid(String sid) {
		tSid = sid;
	}

	public String getONid() {
		return oNid;
	}

	public void setONid(String nid) {
		oNid = nid;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String id) {
		sId = id;
	}

	public String getPmt() {
		return pmt;
	}

	public void setPmt(String pmt) {
		this.pmt = pmt;
	}

	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getSupportedCryptSystems() {
		return supportedCryptSystems;
	}

	public void setSupportedCryptSystems(String supportedCryptSystems) {
		this.supportedCryptSystems = supportedCryptSystems;
	}

	public String getUsedCryptSystems() {
		return usedCryptSystems;
	}

	public void setUsedCryptSystems(String usedCryptSystems) {
		this.usedCryptSystems = usedCryptSystems;
	}

	public String getSatellite() {
		return satellite;
	}

	public void setSatellite(String satellite) {
		this.satellite = satellite;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getSymbol_rate() {
		return symbol_rate;
	}

	public void setSymbol_rate(String symbol_rate) {
		this.symbol_rate = symbol_rate;
	}

	public String getPolarisation() {
		return polarisation;
	}

	public void setPolarisation(String polarisation) {
		this.polarisation = polarisation;
	}

	public String getInversion() {
		return inversion;
	}

	public void setInversion(String inversion) {
		this.inversion = inversion;
	}

	public String getFec() {
		return fec;
	}

	public void setFec(String fec) {
		this.fec = fec;
	}

	public String getSnr() {
		return snr;
	}

	public void setSnr(String snr) {
		this.snr = snr;
	}

	public String getAgc() {
		return agc;
	}

	public void setAgc(String agc) {
		this.agc = agc;
	}

	public String getBer() {
		return ber;
	}

	public void setBer(String ber) {
		this.ber = ber;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public String getModulation() {
		return modulation;
	}

	public void setModulation(String modulation) {
		this.modulation = modulation;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getGuardInterval() {
		return guardInterval;
	}

	public void setGuardInterval(String guardInterval) {
		this.guardInterval = guardInterval;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getCoderatelp() {
		return coderatelp;
	}

	public void setCoderatelp(String coderatelp) {
		this.coderatelp = coderatelp;
	}

	public String getCoderatehp() {
		return coderatehp;
	}

	public void setCoderatehp(String coderatehp) {
		this.coderatehp = coderatehp;
	}

	public String getHierarchyinfo() {
		return hierarchyinfo;
	}

	public void setHierarchyinfo(String hierarchyinfo) {
		this.hierarchyinfo = hierarchyinfo;
	}

	public String getPcrPid() {
		return pcrPid;
	}

	public void setPcrPid(String pcrPid) {
		this.pcrPid = pcrPid;
	}

	public int getStreamWidth() {
		return streamWidth;
	}

	/**
	 * Width, height and aspect ratio have private setters, so only the parsing constructor sets
	 * them, while every other value has a public setter.
	 */
	private void setStreamWidth(int streamWidth) {
		this.streamWidth = streamWidth;
	}

	public int getStreamHeight() {
		return streamHeight;
	}

	private void setStreamHeight(int streamHeight) {
		this.streamHeight = streamHeight;
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	private void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	
	/**
	 * Equality depends only on service name, height, width, frequency and aspect ratio. PIDs,
	 * signal values and the rest are ignored. Service name and frequency are compared by calling
	 * equals on this instance's values, so they must be non-null here; the aspect ratio, null in a
	 * default instance, may be null.
	 */
	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without touching either
		// object.
		if (obj instanceof StreamInfo) {
			if (!getServiceName().equals(((StreamInfo) obj).getServiceName())) {
				return false;
			}
			// The width and height compared here are the derived values, so two instances whose
			// formats both failed to parse match on 640 by 480.
			if (getStreamHeight() != ((StreamInfo) obj).getStreamHeight()) {
				return false;
			}
			if (getStreamWidth() != ((StreamInfo) obj).getStreamWidth()) {
				return false;
			}
			if (!getFrequency().equals(((StreamInfo) obj).getFrequency())) {
				return false;
			}
			if (!Objects.equals(getAspectRatio(), ((StreamInfo) obj).getAspectRatio())) {
				return false;
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same five values equals compares, so objects that are equal get equal hashes;
		// Objects.hash accepts nulls, so a default instance with no aspect ratio still hashes. A
		// value added to equals must be added here too.
		return Objects.hash(getServiceName(), getStreamHeight(), getStreamWidth(), getFrequency(), getAspectRatio());
	}
	
}
