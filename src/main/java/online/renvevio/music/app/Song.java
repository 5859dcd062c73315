/*
 * Holds the fields of one search result, filled one by one from a JSON object and read back
 * through getters. It implements Serializable so a whole result can be passed on in serialized
 * form.
 */
package online.renvevio.music.app;

import java.io.Serializable;

public class Song implements Serializable {
    /**
     * When filled by the searcher, a field whose JSON key is missing holds an empty string rather
     * than null.
     */
    private String name;
    private String artist;
    private String album;
    private String artistPageUrl;
    private String downloadUrl;
    private String licenseUrl;
    private String licenseLogoUrl;


    public void setLicenseLogoUrl(String licenseLogoUrl) {
        this.licenseLogoUrl = licenseLogoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtistPageUrl() {
        return artistPageUrl;
    }

    public void setArtistPageUrl(String artistPageUrl) {
        this.artistPageUrl = artistPageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

}
