/*
 * Pairs a file GUID with a file name, stored as m_Item1 and m_Item2 and read back by name.
 */
package seltavan.app.model.jsonclasses;

public class TupleOfGuidAndString extends BaseJsonClass {

    /**
     * m_Item1 holds the GUID and m_Item2 the file name, as the constructor and getters show.
     */
    private String m_Item1;
    private String m_Item2;

    //autoconstructor
    public TupleOfGuidAndString(){

    }

    public TupleOfGuidAndString(String fileGuid, String fileName){
        this.m_Item1 = fileGuid;
        this.m_Item2 = fileName;
    }

    public String getFileGUID() {
        return m_Item1;
    }

    public String getFileName() {
        return m_Item2;
    }
}
