/*
 * Flattens one server record, passed as a long list of scalar values and persistence entities,
 * into a tree of value objects for the web service response. The constructor sorts the arguments
 * into personal data, documents, address, special needs, functional situation, admission dates and
 * current position objects, and turns the education level into one text. Dependents, movements and
 * leaves are not constructor arguments. They stay null until the matching setter is called, so
 * callers build the core record first and attach the lists afterwards.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.DeficienciaRais;
import br.com.zalleto.sip.persistence.entity.Instrucao;
import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.SituacaoFuncional;
import br.com.zalleto.sip.persistence.entity.UF;

import java.util.Date;
import java.util.List;

public final class ServidorVo {

    private final Integer matricula;
    private final Short contrato;
    private final String registro;
    private final String nivelInstrucao;

    /**
     * Both bases are stored as received, null included, with no rounding or default value.
     */
    private Double basePrevidenciaSegurado;
    private Double basePatronal;

    private final DadosPessoaisVo dadosPessoais;

    private final DocumentosPessoaisVo documentosPessoais;

    private final EnderecoVo endereco;

    private final NecessidadesEspeciaisVo necessidadesEspeciais;

    private final StiuacaoFuncionalVo situacaoFuncional;

    private final DadosAdmissaoVo dadosAdmissao;

    private final CargoVo cargoAtual;

    /**
     * Null until setDependentes is called, so callers of the getter must handle null as well as an
     * empty list.
     */
    private List<DependenteVo> dependentes;

    private List<MovimentoVo> movimentos;
    private List<AfastamentoVo> afastamentos;

    /**
     * Many neighbouring parameters share a type (String, Date, Boolean), so two swapped arguments
     * still compile but land in the wrong nested object.
     */
    public ServidorVo(Integer matricula,
                      Short contrato,
                      String registro,
                      String nome,
                      String cpf,
                      String rg,
                      String orgaoEmissorRg,
                      UF ufRg,
                      Date dataEmissaoRg,
                      String tituloEleitor,
                      String zonaEleitoral,
                      String secaoEleitoral,
                      String pis,
                      Sexo sexo,
                      Character estadoCivil,
                      Date dataNascimento,
                      String cep,
                      String logradouro,
                      String numeroEndereco,
                      String complementoEndereco,
                      String bairro,
                      String cidade,
                      UF uf,
                      String telefone,
                      String telefoneComercial,
                      String celular,
                      String nomePai,
                      String nomeMae,
                      Instrucao nivelInstrucao,
                      Boolean haMolestiaGrave,
                      String deficienciaFisica,
                      DeficienciaRais deficienciaRais,
                      Boolean haDeficienciaFisica,
                      Boolean haDeficienciaVisual,
                      Boolean deficienciaAuditiva,
                      Boolean deficienciaMental,
                      Boolean deficienciaIntelectual,
                      String cidDeficiencia,
                      SituacaoFuncional situacaoFuncional,
                      Date dataAdmissao,
                      Date dataAdmissaoUltimoCargo,
                      Date dataNomeacao,
                      Date dataPosse,
                      Date dataExercicio,
                      String codigoCargoAtual,
                      String nomeCargoAtual,
                      Double basePrevidenciaSegurado,
                      Double basePatronal) {

        this.matricula = matricula;
        this.contrato = contrato;
        this.registro = registro;
        // Education is stored as "code - name": a code of "7" and a name of "Superior" give "7 -
        // Superior". Both parts must be non-null, because String.concat throws on a null receiver
        // or argument. A null entity gives a null field instead.
        if (nivelInstrucao != null) {
            this.nivelInstrucao = nivelInstrucao.getCodigo().concat(" - ").concat(nivelInstrucao.getNome());
        } else {
            this.nivelInstrucao = null;
        }

        // This constructor takes no e-mail, so the personal-data object always receives null for
        // it.
        String email = null;
        this.dadosPessoais = new DadosPessoaisVo(nome, dataNascimento, sexo, telefone, email,
                estadoCivil, telefoneComercial, celular, nomePai, nomeMae);

        // The RG and voter-title fields are first wrapped in their own objects, which are then
        // nested in the documents object.
        this.documentosPessoais = new DocumentosPessoaisVo(cpf, pis,
                new RgVo(rg, orgaoEmissorRg, ufRg, dataEmissaoRg),
                new TituloEleitoralVo(tituloEleitor, zonaEleitoral, secaoEleitoral));
        // EnderecoVo takes bairro before complementoEndereco, the reverse of this constructor's
        // own parameter order.
        this.endereco = new EnderecoVo(cep, logradouro, numeroEndereco, bairro, complementoEndereco, cidade, uf);
        // This and the other nested objects are built every time, even when all their inputs are
        // null, so their getters never return null.
        this.necessidadesEspeciais = new NecessidadesEspeciaisVo(haMolestiaGrave, deficienciaFisica, deficienciaRais,
                haDeficienciaFisica, haDeficienciaVisual, deficienciaAuditiva, deficienciaMental, deficienciaIntelectual, cidDeficiencia);
        this.situacaoFuncional = new StiuacaoFuncionalVo(situacaoFuncional);
        this.dadosAdmissao = new DadosAdmissaoVo(dataAdmissao, dataAdmissaoUltimoCargo, dataNomeacao, dataPosse, dataExercicio);
        this.cargoAtual = new CargoVo(codigoCargoAtual, nomeCargoAtual);

        this.basePrevidenciaSegurado = basePrevidenciaSegurado;
        this.basePatronal = basePatronal;

    }

    public Integer getMatricula() {
        return matricula;
    }

    public Short getContrato() {
        return contrato;
    }

    public String getRegistro() {
        return registro;
    }

    public String getNivelInstrucao() {
        return nivelInstrucao;
    }

    public Double getBasePrevidenciaSegurado() {
        return basePrevidenciaSegurado;
    }
    
    public Double getBasePatronal() {
        return basePatronal;
    }

    public DadosPessoaisVo getDadosPessoais() {
        return dadosPessoais;
    }

    public DocumentosPessoaisVo getDocumentosPessoais() {
        return documentosPessoais;
    }

    public EnderecoVo getEndereco() {
        return endereco;
    }

    public NecessidadesEspeciaisVo getNecessidadesEspeciais() {
        return necessidadesEspeciais;
    }

    public StiuacaoFuncionalVo getSituacaoFuncional() {
        return situacaoFuncional;
    }

    public DadosAdmissaoVo getDadosAdmissao() {
        return dadosAdmissao;
    }

    public CargoVo getCargoAtual() {
        return cargoAtual;
    }

    public List<DependenteVo> getDependentes() {
        return dependentes;
    }

    public List<MovimentoVo> getMovimentos() {
        return movimentos;
    }

    public List<AfastamentoVo> getAfastamentos() {
        return afastamentos;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getDependentes. The other two setters behave the same way.
     */
    public void setDependentes(List<DependenteVo> dependentes) {
        this.dependentes = dependentes;
    }

    public void setMovimentos(List<MovimentoVo> movimentos) {
        this.movimentos = movimentos;
    }

    public void setAfastamentos(List<AfastamentoVo> afastamentos) {
        this.afastamentos = afastamentos;
    }

}
