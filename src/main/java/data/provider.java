/*
 * Mutable holder for many lookup tables, most of them two-dimensional string arrays, filled
 * through setters and read back through getters by other code. Each setter stores the given array
 * reference and each getter returns the stored reference, so no copy is made. A caller that edits
 * a returned array therefore changes what every later caller sees. All table fields start null
 * except providerPulsa and hlrNone, so a getter called before its setter returns null. The
 * kodeProduk and namaProvider strings and the statusHlr flag are plain scalar state, set and read
 * the same way.
 */
package data;

public class provider {

    /**
     * hlrNone is a one-element array created at construction and no method assigns it, so
     * getHlrNone keeps returning that same instance, while hlr stays null until setHlr is called.
     */
    private String[] hlr,
            hlrNone = new String[]{""};
    private String namaProvider;
    private String kodeProduk;
    /**
     * Primitive field, so it reads false until setStatusHlr is called; the setter and getter
     * convert between it and the Boolean wrapper.
     */
    private boolean statusHlr;

    /**
     * Only providerPulsa has an initial value: two parallel rows of ten entries each, where row 0
     * holds display labels and row 1 holds a short code at the same index, so index 3 of row 0
     * pairs with index 3 of row 1; every other table in this declaration is null until its setter
     * runs.
     */
    private String[][] hlrGsm, nominalGsm,
            providerGame, nominalGame, nominalGamenom,
            providerTv, nominalTv, nominalTvnom, providerPulsa = {
            {"Telkomsel", "Indosat", "Tri", "XL-Axis", "Smartfren", "Flexi", "Esia", "Star One", "Ceria", "Token Admin 1800"}, 
            {"SN", "I", "T", "X", "SM", "F", "E", "SO", "C", "TKN"}
    },
            providerPmurah, nominalPmurah,
            providerCdma, nominalCdma,
            providerVisik, nominalVisik,
            providerIsatinet, providerTselinet, providerTri, providerXLinet,
            providerTriinet, providerBoltinet, providerAxisinet, providerTrikpkinet,
            providerIsatbb, providerXLbb, providerAxisbb,
            providerProduklain, nominalProduklain, nominalProduklainnom,
            providerPdam;

    /**
     * Declared separately but handled exactly like the tables above: null until setNominalTkn
     * runs, and returned as the same reference.
     */
    private String[][] nominalTkn;

    /**
     * Unlike the other nominal tables this is a single row (String[]), so callers index it once
     * rather than by row and column.
     */
    private String[] nominalPulsa;

    /**
     * Performs no setup; the field initializers above supply the only starting values.
     */
    public provider() {
    }

    public void setHlr(String[] hlr) {
        this.hlr = hlr;
    }

    public void setHlrGsm(String[][] hlrGsm) {
        this.hlrGsm = hlrGsm;
    }

    public void setNominalGsm(String[][] nominalGsm) {
        this.nominalGsm = nominalGsm;
    }

    public void setProviderPmurah(String[][] providerPmurah) {
        this.providerPmurah = providerPmurah;
    }

    public void setNominalPmurah(String[][] nominalPmurah) {
        this.nominalPmurah = nominalPmurah;
    }

    public void setProviderCdma(String[][] providerCdma) {
        this.providerCdma = providerCdma;
    }

    public void setNominalCdma(String[][] nominalCdma) {
        this.nominalCdma = nominalCdma;
    }

    /**
     * Takes a Boolean but stores it into a primitive, so passing null throws a
     * NullPointerException during unboxing instead of clearing the flag.
     */
    public void setStatusHlr(Boolean status) {
        this.statusHlr = status;
    }

    public void setNamaProvider(String np) {
        this.namaProvider = np;
    }

    public String getNamaProvider() {
        return this.namaProvider;
    }

    public void setProviderIsatinet(String[][] providerIsatinet) {
        this.providerIsatinet = providerIsatinet;
    }

    public void setProviderProduklain(String[][] providerProduklain) {
        this.providerProduklain = providerProduklain;
    }

    public void setNominalProduklain(String[][] nominalProduklain) {
        this.nominalProduklain = nominalProduklain;
    }

    public void setProviderTselinet(String[][] providerTselinet) {
        this.providerTselinet = providerTselinet;
    }

    public void setProviderXLinet(String[][] providerXLinet) {
        this.providerXLinet = providerXLinet;
    }

    public void setProviderAxisinet(String[][] providerAxisinet) {
        this.providerAxisinet = providerAxisinet;
    }

    public void setProviderBoltinet(String[][] providerBoltinet) {
        this.providerBoltinet = providerBoltinet;
    }

    public void setProviderTriinet(String[][] providerTriinet) {
        this.providerTriinet = providerTriinet;
    }

    public void setProviderIsatbb(String[][] providerIsatbb) {
        this.providerIsatbb = providerIsatbb;
    }

    public void setProviderXLbb(String[][] providerXLbb) {
        this.providerXLbb = providerXLbb;
    }

    public void setProviderAxisbb(String[][] providerAxisbb) {
        this.providerAxisbb = providerAxisbb;
    }

    public void setProviderTrikpkinet(String[][] providerTrikpkinet) {
        this.providerTrikpkinet = providerTrikpkinet;
    }

    public void setProviderTri(String[][] providerTri) {
        this.providerTri = providerTri;
    }

    public void setProviderGame(String[][] providerGame) {
        this.providerGame = providerGame;
    }

    public void setProviderTv(String[][] providerTv) {
        this.providerTv = providerTv;
    }

    public void setNominalTv(String[][] nominalTv) {
        this.nominalTv = nominalTv;
    }

    public void setNominalTvnom(String[][] nominalTvnom) {
        this.nominalTvnom = nominalTvnom;
    }

    public void setNominalGame(String[][] nominalGame) {
        this.nominalGame = nominalGame;
    }

    public void setNominalGamenom(String[][] nominalGamenom) {
        this.nominalGamenom = nominalGamenom;
    }

    public void setNominalProduklainnom(String[][] nominalProduklainnom) {
        this.nominalProduklainnom = nominalProduklainnom;
    }

    public void setProviderVisik(String[][] providerVisik) {
        this.providerVisik = providerVisik;
    }

    public void setNominalVisik(String[][] nominalVisik) {
        this.nominalVisik = nominalVisik;
    }

    public void setNominalTkn(String[][] nominalTkn) {
        this.nominalTkn = nominalTkn;
    }

    public void setKodeProduk(String kode) {
        this.kodeProduk = kode;
    }

    public String getKodeProduk() {
        return this.kodeProduk;
    }

    /**
     * Replaces the built-in two-row default entirely; passing null leaves getProviderPulsa
     * returning null, and this instance offers no way back to the default.
     */
    public void setProviderPulsa(String[][] providerPulsa) {
        this.providerPulsa = providerPulsa;
    }

    public void setNominalPulsa(String[] nominalPulsa) {
        this.nominalPulsa = nominalPulsa;
    }

    public void setProviderPdam(String[][] providerPdam) {
        this.providerPdam = providerPdam;
    }

    public String[][] getProviderPdam() {
        return this.providerPdam;
    }

    public String[] getNominalPulsa() {
        return this.nominalPulsa;
    }

    /**
     * Returns the built-in default table until setProviderPulsa is called; because the array
     * itself is returned, writing into its rows alters the default for this instance.
     */
    public String[][] getProviderPulsa() {
        return this.providerPulsa;
    }

    public String[][] getHlrGsm() {
        return this.hlrGsm;
    }

    /**
     * Returns null until setHlr runs, unlike getHlrNone, whose array exists from construction.
     */
    public String[] getHlr() {
        return this.hlr;
    }

    public String[][] getNominalGsm() {
        return this.nominalGsm;
    }

    public String[][] getProviderPmurah() {
        return this.providerPmurah;
    }

    public String[][] getNominalPmurah() {
        return this.nominalPmurah;
    }

    public String[][] getProviderCdma() {
        return this.providerCdma;
    }

    public String[][] getNominalCdma() {
        return this.nominalCdma;
    }

    public String[][] getProviderGame() {
        return this.providerGame;
    }

    public String[][] getNominalGame() {
        return this.nominalGame;
    }

    public String[][] getNominalGamenom() {
        return this.nominalGamenom;
    }

    public String[][] getProviderTv() {
        return this.providerTv;
    }

    public String[][] getNominalTv() {
        return this.nominalTv;
    }

    public String[][] getNominalTvnom() {
        return this.nominalTvnom;
    }

    public String[][] getProviderVisik() {
        return this.providerVisik;
    }

    public String[][] getNominalVisik() {
        return this.nominalVisik;
    }

    public String[][] getProviderTri() {
        return this.providerTri;
    }

    public String[][] getProviderBoltinet() {
        return this.providerBoltinet;
    }

    public String[][] getProviderTselinet() {
        return this.providerTselinet;
    }

    public String[][] getProviderXLinet() {
        return this.providerXLinet;
    }

    public String[][] getProviderAxisinet() {
        return this.providerAxisinet;
    }

    public String[][] getProviderTrikpkinet() {
        return this.providerTrikpkinet;
    }

    public String[][] getProviderTriinet() {
        return this.providerTriinet;
    }

    public String[][] getProviderIsatinet() {
        return this.providerIsatinet;
    }

    public String[][] getProviderXLbb() {
        return this.providerXLbb;
    }

    public String[][] getProviderIsatbb() {
        return this.providerIsatbb;
    }

    public String[][] getProviderAxisbb() {
        return this.providerAxisbb;
    }

    public String[][] getProviderProduklain() {
        return this.providerProduklain;
    }

    public String[][] getNominalProduklain() {
        return this.nominalProduklain;
    }

    public String[][] getNominalProduklainnom() {
        return this.nominalProduklainnom;
    }

    public String[][] getNominalTkn() {
        return this.nominalTkn;
    }

    public String[] getHlrNone() {
        return this.hlrNone;
    }

    /**
     * Autoboxes the primitive field, so the result is never null and is false until setStatusHlr
     * has stored a value.
     */
    public Boolean getStatusHlr() {
        return this.statusHlr;
    }
}
