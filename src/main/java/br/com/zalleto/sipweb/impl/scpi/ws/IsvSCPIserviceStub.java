/*
 * Axis2 SOAP client for the SCPI service. The constructor binds a new ServiceClient to the given
 * endpoint. sQLJSON builds the SQLJSON request by hand with AXIOM, placing exercicio and vSQL as
 * child elements in the NS namespace, sets the matching SOAP action and sends it synchronously. It
 * then returns the text of the reply's return element in an SQLJSONResponse. The nested SQLJSON
 * and SQLJSONResponse classes are the request and result holders. The remaining nested classes
 * have no members.
 */
package br.com.zalleto.sipweb.impl.scpi.ws;

import java.rmi.RemoteException;
import javax.xml.namespace.QName;
import lombok.Getter;
import lombok.Setter;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

/** SOAP client of the SCPI service (only the SQLJSON operation is called). */
public class IsvSCPIserviceStub extends Stub {

    /**
     * Namespace of every request element and prefix of the SOAP action, so the two stay in step.
     */
    private static final String NS = "http://tempuri.org/";

    /**
     * Only the target endpoint is set on the client's options; every other option keeps the Axis2
     * defaults.
     */
    public IsvSCPIserviceStub(String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient();
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    /** Runs a SELECT on the SCPI database of the year; the rows come back as a JSON array. */
    public SQLJSONResponse sQLJSON(SQLJSON request) throws RemoteException {
        OMFactory f = OMAbstractFactory.getOMFactory();
        OMNamespace ns = f.createOMNamespace(NS, "ns");
        OMElement op = f.createOMElement("SQLJSON", ns);
        // Both children hang under the operation element in the same namespace and in this order:
        // exercicio, then vSQL.
        f.createOMElement("exercicio", ns, op).setText(request.getExercicio());
        f.createOMElement("vSQL", ns, op).setText(request.getVSQL());
        // The action is set on the shared options before each send. It is the namespace followed
        // by the operation name.
        _serviceClient.getOptions().setAction(NS + "SQLJSON");
        try {
            // sendReceive blocks until the reply arrives; an AxisFault, which is a
            // RemoteException, leaves the method after the finally block runs.
            OMElement resp = _serviceClient.sendReceive(op);
            // The result is looked up as the qualified element NS:return; when absent, the first
            // child element is taken instead. If there is neither, the response holds null.
            OMElement ret = resp.getFirstChildWithName(new QName(NS, "return"));
            if (ret == null) {
                ret = resp.getFirstElement();
            }
            SQLJSONResponse r = new SQLJSONResponse();
            r.set_return(ret == null ? null : ret.getText());
            return r;
        } finally {
            // The transport is released after every call, whether it succeeded or threw, so the
            // same stub can be reused for the next call.
            _serviceClient.cleanupTransport();
        }
    }

    /**
     * Request holder. exercicio gets Lombok accessors, while vSQL has hand-written
     * getVSQL/setVSQL, which the stub calls by those names.
     */
    public static class SQLJSON {
        @Getter
        @Setter
        private String exercicio;
        private String vSQL;

        public String getVSQL() {
            return vSQL;
        }

        public void setVSQL(String vSQL) {
            this.vSQL = vSQL;
        }
    }

    /**
     * Result holder; _return holds the reply text, which is the JSON array of rows, or null when
     * no element was found.
     */
    public static class SQLJSONResponse {
        private String _return;

        public String get_return() {
            return _return;
        }

        public void set_return(String r) {
            _return = r;
        }
    }

    public static class CarregaModelosResponse {
    }

    public static class CarregaRTFSCPIResponse {
    }

    public static class CarregaRTFSSEResponse {
    }

    public static class ComandoSQLResponse {
    }

    public static class EditaDocSCPIResponse {
    }

    public static class EditaDocSSEResponse {
    }

    public static class EditorSSEResponse {
    }

    public static class ExecSQLResponse {
    }

    public static class GeraDocumentoRTFResponse {
    }

    public static class GeraEmpenhoPDFResponse {
    }

    public static class GeraPDFSCPIResponse {
    }

    public static class GeraPDFSSEResponse {
    }

    public static class HtmlToRtfResponse {
    }

    public static class MergePDFResponse {
    }

    public static class ModelosSCPI_DeleteResponse {
    }

    public static class ModelosSCPI_SalvarResponse {
    }

    public static class ModelosSSE_DeleteResponse {
    }

    public static class ModelosSSE_SalvarResponse {
    }

    public static class NotaExplicativaPDFSCPIResponse {
    }

    public static class RtfToHtmlResponse {
    }

    public static class SalvaRTFResponse {
    }

    public static class SalvarDataResponse {
    }

    public static class StatusWSResponse {
    }

    public static class VerificaUsuarioResponse {
    }
}
