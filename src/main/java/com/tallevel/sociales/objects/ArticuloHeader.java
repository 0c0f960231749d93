/*
 * Builds the header entry of an article list, either from a Header or from four plain strings,
 * keeping its description, background URL, logo URL and name. The two constructors that take
 * arguments also attach a HubInfo of TIPO_HEADER. The no-argument constructor only sets the type
 * and leaves hub info for a later setHubInfo call.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

public class ArticuloHeader extends ArticuloBase implements Serializable{
    
    private String description;
    private String headerUrl;
    private String logoUrl;
    private String name;
    /**
     * Null until setGrVideo is called, because no constructor fills it.
     */
    private GrVideo grVideo;
    
    public ArticuloHeader(){
        super();
        tipo = TIPO_HEADER;
    }

    /**
     * Expects a non-null header; its background URL becomes headerUrl.
     */
    public ArticuloHeader(Header header) {
        super();
        setTipo(TIPO_HEADER);
        this.description = header.getDescription();
        this.headerUrl = header.getBkgUrl();
        this.logoUrl = header.getLogoUrl();
        this.name = header.getName();
        HubInfo hubInfo = new HubInfo(TIPO_HEADER);
        // Comparing from the literal means a null style just skips the branch and keeps the
        // default style id; only the exact lowercase "opinion" selects style 12.
        if("opinion".equals(header.getStyle()))
            hubInfo.setStyleId(12);
        setHubInfo(hubInfo);
    }
    
    public ArticuloHeader(String description, String headerUrl, String logoUrl, String name) {
        super();
        setTipo(TIPO_HEADER);
        this.description = description;
        this.headerUrl = headerUrl;
        this.logoUrl = logoUrl;
        this.name = name;
        setHubInfo(new HubInfo(TIPO_HEADER));
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public GrVideo getGrVideo() {
        return grVideo;
    }

    @Override
    public void setGrVideo(GrVideo grVideo) {
        this.grVideo = grVideo;
    }

    // sin layout propio
    @Override
    public int getLayoutId() {
        return -1;
    }
}
