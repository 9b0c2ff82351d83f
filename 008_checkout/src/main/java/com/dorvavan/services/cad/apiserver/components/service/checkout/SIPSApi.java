package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSApiBase;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SimpleNlv;
import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.common.crypto.MaillardCypher;
import com.dorvavan.services.cad.common.crypto.MaillardKey;
import com.dorvavan.services.cad.common.util.CertifReader;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * Classe de base de la famille d'apis SIPS
 *
 */
public class SIPSApi extends  SIPSApiBase {
    private static String  PACKAGE = "com.dorvavan.services.cad.apiserver.components.service.checkout";
    protected static int _URL=29;

    protected String srvName;

    protected static final String SRV_NAME_3D = "call_transaction3d";
    protected static final String SRV_NAME_MERCHANT_WALLET = "call_transaction";
    protected static final String SRV_NAME_BUYSTER = "call_transaction";

    protected boolean is3DTransaction = false;
    protected boolean isWalletTransaction = false;
    protected boolean isBuysterTransaction = false;

    protected FileParamReader  fpr;
    protected String urlS;
    protected String  certifName;
    protected String proxyHost;
    protected String proxyPort;

    protected boolean internalFlag;
    protected String  internalUrl;
    protected String  signAlgo;
    protected String  signKeyName;
    protected String  signKeyFile;

    /** Merchant server URL. When set, it is used instead of the pathfile or certificate to build the call url. */
    protected  String merchantServerUrl;


    /**
     * Constructeur : loads the initial configuration
     * @param  pathFile (complete path for the configuration file)
     * @throws SIPSException
     */
    public SIPSApi(String pathFile) throws FileNotFoundException, SIPSException {
        fpr = new FileParamReader(pathFile);

        certifBase = fpr.getParam("F_CERTIFICATE");
        proxyHost = fpr.getParam("PROXY_HOST");
        proxyPort = fpr.getParam("PROXY_PORT");
        internalFlag = fpr.getParam("INTERNAL_FLAG").equals("YES");

        if (internalFlag == true) {
            internalUrl   = fpr.getParam("INTERNAL_URL");
            signAlgo      = fpr.getParam("SIGN_ALGO");
            signKeyName   = fpr.getParam("SIGN_KEY_NAME");
            signKeyFile   = fpr.getParam("SIGN_KEY_FILE");
        }
    }

    /**
     * Init, complete the url with certificat.xyz
     * @param country
     * @param ID
     * @throws SIPSException
     */
    protected void init(String country, String ID) throws SIPSException{
        //1st case : when we have the merchantServerUrl variable completed, we don't take certificat or pathfile into account
        if (merchantServerUrl != null && !("").equals(merchantServerUrl)) {
            urlS = merchantServerUrl + "/" + srvName;
            certifName = certifBase + "." + country + "." + ID;
            if (internalFlag == true) {
                urlS = urlS + "?mode=internal";
            }
        }
        else if (internalFlag == true) {
            urlS = internalUrl;
            if (("").equals(urlS)  ||  (urlS.length() < 1)) {
                throw  new SIPSException(Nls.getErrorMessage("err_url_in_pathfile"));
            }
            urlS += "/" + srvName + "?mode=internal";
        } else {
            String file = certifBase+"."+country+"."+ID;
            try {
                urlS=System.getProperty("office_url");
                if (urlS == null)  {
                    NlsV2Office.setPackage(PACKAGE);
                    try {
                        urlS=NlsV2Office.getConstant("call_url");
                        // found it !  stop processing
                    } catch (Exception e0) {
                        // this exception means: when nls don't find call_url in ressources, we can then try if possible to get it from certificate
                        CertifReader cr = new CertifReader(file);
                        urlS=cr.readLine("",_URL)+"/"+srvName;
                    }
                }
            }
            catch (Exception e1) {
                NlsV2Office.setPackage(PACKAGE);
                String msg = "Cannot_open_certif";
                try {
                    msg = NlsV2Office.getErrorMessage(msg);
                } catch (Exception e) {;}
                throw  new SIPSException(msg+" : "+file);
            }
            certifName=file;

        }
    }

    /**
     * Interprete le fichier puis cree et charge un dataObject avec ces valeurs
     * Les entrees de args sont des cles de parm, remplacees par leurs valeurs :
     * args[0]=Format
     * args[1]=Pays du marchand
     * args[2]=Merchant Id
     * args[3]=Wallet Id
     * args[4]=Wallet Country
     *
     * @param cyphered  : chaine de caracteres encore chiffree
     * @param parm    : un balise data objet
     * @param args    : les champs necessaires a la verification du sceau
     * @throws SIPSException : exception
     */
    public void dataDecode(String cyphered,SIPSDataObject parm,String[] args)throws SIPSException{
        for(int i=0;i<args.length;i++){
            args[i]=parm.getValue(args[i]);
        }
        SimpleNlv nlv = new SimpleNlv();
        int msgLength=cyphered.length();
        // the last 16 characters are the seal
        String seal=cyphered.substring(msgLength-16,msgLength);
        String cypheredTextString=cyphered.substring(0,msgLength-16);
        try{
            MaillardCypher mc = new MaillardCypher();
            mc.setCypherMessage(cypheredTextString);
            nlv.fromString(mc.getClearMessage());
        }

        catch (Exception ex_){
            throw new SIPSException(Nls.getErrorMessage("cannot_uncypher"));
        }

        // ma conversion
        buildResponseObject(parm,nlv);

        // Generer le sceau a verifier
        init(args[1],args[2]);
        MaillardKey keyM=new MaillardKey();
        String sealKey=null;
        if(is3DTransaction){
            sealKey=keyM.getKey(args[2],args[0],args[2],certifName);
        }else if(isWalletTransaction || isBuysterTransaction){
            sealKey=keyM.getKey(args[3],args[0],args[4],certifName);
        }

        DesSeal ds=new DesSeal(sealKey,cypheredTextString);

        if(!MessageDigest.isEqual(seal.getBytes(), ds.getSeal().getBytes())){
            throw new SIPSException(Nls.getErrorMessage("mac_error"));
        }
    }

    /**
     *
     *
     * Le parametre args possede les entrees suivantes : args[0] = format pour homologation args[1] = Pays du
     * marchand args[2] = Identificateur du ftp prive du marchand (normalement equivalent a l'idMerchant) args[3] =
     * Identificateur du Wallet de la banque args[4] = Pays du Wallet de la banque
     *
     * @param parm : balise dataObject
     * @param args : les arguments necessaires a la validation du sceau
     * @return String
     * @throws SIPSException : une exception
     */

    public String dataEncode(SIPSDataObject parm,String[] args)throws SIPSException{

        // Transformer le Data en nlv
        SimpleNlv nlv=new SimpleNlv();
        buildNlvString(parm,nlv);

        MaillardCypher mc = new MaillardCypher();

        mc.setClearMessage(nlv.toString());

        // Generer la clé
        init(parm.getValue(args[1]),parm.getValue(args[2]));
        MaillardKey keyM=new MaillardKey();
        String sealKey=null;
        if(is3DTransaction){
            sealKey=keyM.getKey(parm.getValue(args[2]),parm.getValue(args[0]),parm.getValue(args[2]),certifName);
        }else if(isWalletTransaction || isBuysterTransaction){
            sealKey=keyM.getKey(parm.getValue(args[3]),parm.getValue(args[0]),parm.getValue(args[4]),certifName);
        }

        // Generer le sceau
        StringBuffer finalMsg =new StringBuffer(mc.getCypherMessage()); // NLV data cyphered
        String cyph=mc.getCypherMessage();
        DesSeal ds=new DesSeal(sealKey,cyph);
        finalMsg.append(ds.getSeal());

        return finalMsg.toString();
    }

    /**
     *
     * charge la response data avec les valeurs du nlv
     *
     * @param response  : un dataobject (Responce)
     * @param nlv : un nlv deja charge
     * @throws SIPSException :
     */

    public void buildResponseObject(SIPSDataObject response,SimpleNlv nlv)throws SIPSException{

        String key;
        String nlvKey;
        Enumeration e=response.getKeyEnum();

        while(e.hasMoreElements()){
            key=(String)e.nextElement();
            try{

                NlsV2Office.setPackage(PACKAGE);
                nlvKey=null;

                if(is3DTransaction){
                    nlvKey=NlsV2Office.getConstant(key);
                }else if(isWalletTransaction || isBuysterTransaction){
                    nlvKey=NlsV2Office.getOfficeConstant(key);
                }
                if (nlvKey.compareTo("000")!=0)
                    if (nlvKey.compareTo(key)!=0)
                        response.setValue(key,(String)nlv.get(nlvKey));
            }
            catch (Exception ex){}
        }

    }

    /**
     *
     *  charge le nlv avec les valeurs de la balise data
     *
     * @param  parm  : dataobject
     * @param nlv  : le nlv a charger
     * @throws SIPSException : une exception
     *
     */

    public void buildNlvString(SIPSDataObject parm,SimpleNlv nlv)throws SIPSException{

        String cle;
        String nlvKey;
        String val;

        Enumeration e=parm.getKeyEnum();

        while (e.hasMoreElements()) {
            cle=(String)e.nextElement();
            val=parm.getValue(cle);
            if (val.length() != 0){
                nlvKey=null;
                if(is3DTransaction){
                    nlvKey=Nls.getConstant(cle);
                }else if(isWalletTransaction || isBuysterTransaction){
                    nlvKey=Nls.getOfficeConstant(cle);
                }

                nlv.put(Integer.parseInt(nlvKey),val);
            }
        }

    }

}
