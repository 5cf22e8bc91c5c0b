/*
 * Each field starts with its own freshly created sub-VO, so every getter returns a non-null object
 * until a setter is passed null. WidgetDAO builds one WidgetVO per download and replaces only the
 * entries whose sections appear in the response, leaving the rest at these defaults. The fields
 * have package access, so classes in this package can read them without the getters. Setters swap
 * whole sub-VOs and do not copy them, so a caller that later mutates the object it passed also
 * changes what this WidgetVO returns.
 */
package de.valbenix.radioapp.model.widgets;

/**
 *Vo for widgets. Each widget element contains its own VO object.
 */
public class WidgetVO {
    VerkehrWidgetVO verkehr = new VerkehrWidgetVO();
    BlitzerWidgetVO blitzer = new BlitzerWidgetVO();
    NewstickerWidgetVO newsticker = new NewstickerWidgetVO();
    NewsWidgetVO news = new NewsWidgetVO();
    MorningshowWidgetVO morningshow = new MorningshowWidgetVO();
    HitnewsWidgetVO hitnews = new HitnewsWidgetVO();
    MagazinWidgetVO magazin = new MagazinWidgetVO();

    public VerkehrWidgetVO getVerkehr() {
        return verkehr;
    }

    public void setVerkehr(VerkehrWidgetVO verkehr) {
        this.verkehr = verkehr;
    }

    public BlitzerWidgetVO getBlitzer() {
        return blitzer;
    }

    public void setBlitzer(BlitzerWidgetVO blitzer) {
        this.blitzer = blitzer;
    }

    public NewstickerWidgetVO getNewsticker() {
        return newsticker;
    }

    public void setNewsticker(NewstickerWidgetVO newsticker) {
        this.newsticker = newsticker;
    }

    public NewsWidgetVO getNews() {
        return news;
    }

    public void setNews(NewsWidgetVO news) {
        this.news = news;
    }

    public MorningshowWidgetVO getMorningshow() {
        return morningshow;
    }

    public void setMorningshow(MorningshowWidgetVO morningshow) {
        this.morningshow = morningshow;
    }

    public HitnewsWidgetVO getHitnews() {
        return hitnews;
    }

    public void setHitnews(HitnewsWidgetVO hitnews) {
        this.hitnews = hitnews;
    }

    public MagazinWidgetVO getMagazin() {
        return magazin;
    }

    public void setMagazin(MagazinWidgetVO magazin) {
        this.magazin = magazin;
    }
}
