package br.com.zalleto.sipweb.impl.scpi.ws;

/**
 * IsvSCPIserviceCallbackHandler Callback class, Users can extend this class and
 * implement their own receiveResult and receiveError methods.
 */
public abstract class IsvSCPIserviceCallbackHandler {

   /**
    * Holds whatever was passed at construction and is returned by getClientData. It is protected,
    * so subclasses may read or replace it directly. Every receiveResult and receiveError method
    * below has an empty body. A subclass only needs to override the operations it actually calls,
    * and for any it leaves alone, the response or exception is silently dropped.
    */
   protected Object clientData;

   /**
    * User can pass in any object that needs to be accessed once the NonBlocking
    * Web service call is finished and appropriate method of this CallBack is
    * called.
    * 
    * @param clientData Object mechanism by which the user can pass in user data
    *                   that will be set inside the callback.
    */
   public IsvSCPIserviceCallbackHandler(Object clientData) {
      // The reference is stored as given, including null. No copy is made, so later changes to
      // that object are visible to the callback.
      this.clientData = clientData;
   }

   /**
    * Please use this constructor if you don't want to set any clientData
    */
   public IsvSCPIserviceCallbackHandler() {
      // Leaves the handler in the same state as passing null to the other constructor.
      this.clientData = null;
   }

   /**
    * Get the client data
    */

   public Object getClientData() {
      // Returns null when the handler was built with the no-argument constructor or with a null
      // argument.
      return clientData;
   }

   /**
    * Call back method for modelosSSE_Salvar method; override
    * this method for handling normal response from modelosSSE_Salvar operation
    */
   public void receiveResultmodelosSSE_Salvar(
         IsvSCPIserviceStub.ModelosSSE_SalvarResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from modelosSSE_Salvar operation
    */
   public void receiveErrormodelosSSE_Salvar(java.lang.Exception e) {
   }

   /**
    * Call back method for modelosSSE_Delete method; override
    * this method for handling normal response from modelosSSE_Delete operation
    */
   public void receiveResultmodelosSSE_Delete(
         IsvSCPIserviceStub.ModelosSSE_DeleteResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from modelosSSE_Delete operation
    */
   public void receiveErrormodelosSSE_Delete(java.lang.Exception e) {
   }

   /**
    * Call back method for statusWS method; override this
    * method for handling normal response from statusWS operation
    */
   public void receiveResultstatusWS(IsvSCPIserviceStub.StatusWSResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from statusWS operation
    */
   public void receiveErrorstatusWS(java.lang.Exception e) {
   }

   /**
    * Call back method for carregaModelos method; override
    * this method for handling normal response from carregaModelos operation
    */
   public void receiveResultcarregaModelos(
         IsvSCPIserviceStub.CarregaModelosResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from carregaModelos operation
    */
   public void receiveErrorcarregaModelos(java.lang.Exception e) {
   }

   /**
    * Call back method for comandoSQL method; override this
    * method for handling normal response from comandoSQL operation
    */
   public void receiveResultcomandoSQL(
         IsvSCPIserviceStub.ComandoSQLResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from comandoSQL operation
    */
   public void receiveErrorcomandoSQL(java.lang.Exception e) {
   }

   /**
    * Call back method for editaDocSCPI method; override this
    * method for handling normal response from editaDocSCPI operation
    */
   public void receiveResulteditaDocSCPI(
         IsvSCPIserviceStub.EditaDocSCPIResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from editaDocSCPI operation
    */
   public void receiveErroreditaDocSCPI(java.lang.Exception e) {
   }

   /**
    * Call back method for geraPDFSSE method; override this
    * method for handling normal response from geraPDFSSE operation
    */
   public void receiveResultgeraPDFSSE(
         IsvSCPIserviceStub.GeraPDFSSEResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from geraPDFSSE operation
    */
   public void receiveErrorgeraPDFSSE(java.lang.Exception e) {
   }

   /**
    * Call back method for modelosSCPI_Delete method; override
    * this method for handling normal response from modelosSCPI_Delete operation
    */
   public void receiveResultmodelosSCPI_Delete(
         IsvSCPIserviceStub.ModelosSCPI_DeleteResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from modelosSCPI_Delete operation
    */
   public void receiveErrormodelosSCPI_Delete(java.lang.Exception e) {
   }

   /**
    * Call back method for modelosSCPI_Salvar method; override
    * this method for handling normal response from modelosSCPI_Salvar operation
    */
   public void receiveResultmodelosSCPI_Salvar(
         IsvSCPIserviceStub.ModelosSCPI_SalvarResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from modelosSCPI_Salvar operation
    */
   public void receiveErrormodelosSCPI_Salvar(java.lang.Exception e) {
   }

   /**
    * Call back method for verificaUsuario method; override
    * this method for handling normal response from verificaUsuario operation
    */
   public void receiveResultverificaUsuario(
         IsvSCPIserviceStub.VerificaUsuarioResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from verificaUsuario operation
    */
   public void receiveErrorverificaUsuario(java.lang.Exception e) {
   }

   /**
    * Call back method for geraEmpenhoPDF method; override
    * this method for handling normal response from geraEmpenhoPDF operation
    */
   public void receiveResultgeraEmpenhoPDF(
         IsvSCPIserviceStub.GeraEmpenhoPDFResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from geraEmpenhoPDF operation
    */
   public void receiveErrorgeraEmpenhoPDF(java.lang.Exception e) {
   }

   /**
    * Call back method for carregaRTFSSE method; override this
    * method for handling normal response from carregaRTFSSE operation
    */
   public void receiveResultcarregaRTFSSE(
         IsvSCPIserviceStub.CarregaRTFSSEResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from carregaRTFSSE operation
    */
   public void receiveErrorcarregaRTFSSE(java.lang.Exception e) {
   }

   /**
    * Call back method for mergePDF method; override this
    * method for handling normal response from mergePDF operation
    */
   public void receiveResultmergePDF(IsvSCPIserviceStub.MergePDFResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from mergePDF operation
    */
   public void receiveErrormergePDF(java.lang.Exception e) {
   }

   /**
    * Call back method for salvaRTF method; override this
    * method for handling normal response from salvaRTF operation
    */
   public void receiveResultsalvaRTF(IsvSCPIserviceStub.SalvaRTFResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from salvaRTF operation
    */
   public void receiveErrorsalvaRTF(java.lang.Exception e) {
   }

   /**
    * Call back method for execSQL method; override this
    * method for handling normal response from execSQL operation
    */
   public void receiveResultexecSQL(IsvSCPIserviceStub.ExecSQLResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from execSQL operation
    */
   public void receiveErrorexecSQL(java.lang.Exception e) {
   }

   /**
    * Call back method for htmlToRtf method; override this
    * method for handling normal response from htmlToRtf operation
    */
   public void receiveResulthtmlToRtf(
         IsvSCPIserviceStub.HtmlToRtfResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from htmlToRtf operation
    */
   public void receiveErrorhtmlToRtf(java.lang.Exception e) {
   }

   /**
    * Call back method for salvarData method; override this
    * method for handling normal response from salvarData operation
    */
   public void receiveResultsalvarData(
         IsvSCPIserviceStub.SalvarDataResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from salvarData operation
    */
   public void receiveErrorsalvarData(java.lang.Exception e) {
   }

   /**
    * Call back method for editaDocSSE method; override this
    * method for handling normal response from editaDocSSE operation
    */
   public void receiveResulteditaDocSSE(
         IsvSCPIserviceStub.EditaDocSSEResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from editaDocSSE operation
    */
   public void receiveErroreditaDocSSE(java.lang.Exception e) {
   }

   /**
    * Call back method for sQLJSON method; override this method
    * for handling normal response from sQLJSON operation
    */
   public void receiveResultsQLJSON(IsvSCPIserviceStub.SQLJSONResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from sQLJSON operation
    */
   public void receiveErrorsQLJSON(java.lang.Exception e) {
   }

   /**
    * Call back method for carregaRTFSCPI method; override this
    * method for handling normal response from carregaRTFSCPI operation
    */
   public void receiveResultcarregaRTFSCPI(
         IsvSCPIserviceStub.CarregaRTFSCPIResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from carregaRTFSCPI operation
    */
   public void receiveErrorcarregaRTFSCPI(java.lang.Exception e) {
   }

   /**
    * Call back method for editorSSE method; override this
    * method for handling normal response from editorSSE operation
    */
   public void receiveResulteditorSSE(
         IsvSCPIserviceStub.EditorSSEResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from editorSSE operation
    */
   public void receiveErroreditorSSE(java.lang.Exception e) {
   }

   /**
    * Call back method for geraPDFSCPI method; override this
    * method for handling normal response from geraPDFSCPI operation
    */
   public void receiveResultgeraPDFSCPI(
         IsvSCPIserviceStub.GeraPDFSCPIResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from geraPDFSCPI operation
    */
   public void receiveErrorgeraPDFSCPI(java.lang.Exception e) {
   }

   /**
    * Call back method for notaExplicativaPDFSCPI method;
    * override this method for handling normal response from
    * notaExplicativaPDFSCPI operation
    */
   public void receiveResultnotaExplicativaPDFSCPI(
         IsvSCPIserviceStub.NotaExplicativaPDFSCPIResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from notaExplicativaPDFSCPI operation
    */
   public void receiveErrornotaExplicativaPDFSCPI(java.lang.Exception e) {
   }

   /**
    * Call back method for geraDocumentoRTF method; override
    * this method for handling normal response from geraDocumentoRTF operation
    */
   public void receiveResultgeraDocumentoRTF(
         IsvSCPIserviceStub.GeraDocumentoRTFResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from geraDocumentoRTF operation
    */
   public void receiveErrorgeraDocumentoRTF(java.lang.Exception e) {
   }

   /**
    * Call back method for rtfToHtml method; override this
    * method for handling normal response from rtfToHtml operation
    */
   public void receiveResultrtfToHtml(
         IsvSCPIserviceStub.RtfToHtmlResponse result) {
   }

   /**
    * Error handler; override this method for handling error
    * response from rtfToHtml operation
    */
   public void receiveErrorrtfToHtml(java.lang.Exception e) {
   }
}
