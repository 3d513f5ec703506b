/*
 * Turns an entity into change-request records, one for each configured field it holds, each
 * carrying the current value and input type. generateRegistros first picks the DadoAlteravel for
 * the entity and adds an optional header record. parseClass then walks the entity's fields by
 * reflection, recursing into embedded objects, and matches each upper-cased @Column name against
 * the item column names. registros is filled by both methods and never cleared, so a second
 * generateRegistros call on the same instance also returns the earlier records.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.filter.model.FilterInputType;
import br.com.zalleto.sip.persistence.entity.DocumentoProfissional;
import br.com.zalleto.sip.persistence.entity.SituacaoEnsinoSuperior;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.TelefoneCelular;
import br.com.zalleto.sip.persistence.entity.TelefoneFixo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DadoAlteravelUtil {

    private Object entity;
    private EntityManager em;
    private DadoAlteravel dadoAlteravel;
    /**
     * Package-private and shared by both methods. It only grows.
     */
    List<SolicitacaoAlteracaoCadastralRegistro> registros;

    public DadoAlteravelUtil(EntityManager em, Object entity) {
        this.em = em;
        this.entity = entity;
        this.registros = new ArrayList<>();
    }

    public List<SolicitacaoAlteracaoCadastralRegistro> generateRegistros() {
        // This must run before parseClass, which reads dadoAlteravel for its items and form id.
        this.dadoAlteravel = DadoAlteravelFactory.create(entity, em);

        // The factory may return null. In that case only field records are produced.
        var registro = SolicitacaoAlteracaoCadastroRegistroFactory.create(entity);
        if (registro != null) {
            registro.setFormularioId(dadoAlteravel.getFormID());
            this.registros.add(registro);
        }

        parseClass(entity);

        return this.registros;
    }

    private void parseClass(Object object) {
        Class<?> clazz = object.getClass();
        // Only fields declared on this class are read, not inherited ones.
        Field[] fields = clazz.getDeclaredFields();
        // Each recursive call starts its own count at the full item total and subtracts one per
        // record. With 3 items, once 3 records come from this object, its remaining fields are
        // skipped.
        int count = dadoAlteravel.getItems().size();
        for (Field field : fields) {
            // Needed so that private fields can be read with field.get.
            field.setAccessible(true);
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                try {
                    // A null embedded value of one of the three listed types is replaced by an
                    // empty instance from its no-arg constructor. Its columns still yield records,
                    // just with no current value. Other null embedded values yield nothing.
                    if (annotation instanceof Embedded || annotation instanceof EmbeddedId) {
                        var embedded = field.get(object);
                        if (embedded != null) {
                            parseClass(embedded);
                        } else if (field.getType().equals(TelefoneFixo.class)
                                || field.getType().equals(TelefoneCelular.class)
                                || field.getType().equals(DocumentoProfissional.class)) {
                            parseClass(field.getType().getConstructor().newInstance());
                        }
                    } else if (annotation instanceof Column) {
                        var column = (Column) annotation;
                        // Matching uses exact equality after upper-casing, so an item whose column
                        // name has lowercase letters never matches.
                        String columnName = column.name().toUpperCase();
                        // Every item with this column name yields its own record and lowers count.
                        for (var i : dadoAlteravel.getItems()) {
                            if (i.getColumnName().equals(columnName)) {
                                var registro = new SolicitacaoAlteracaoCadastralRegistro();
                                registro.setColuna(i.getColumnName());
                                registro.setLabel(i.getLabel());
                                registro.setFormularioId(dadoAlteravel.getFormID());
                                
                                var objetoValor = field.get(object);
                                // Input type is chosen by the field's simple type name first, so
                                // Date and Boolean fields are never treated as selectable. Dates
                                // are shown as dd/MM/yyyy, for example 05/03/2021.
                                if (field.getType().getSimpleName().equals("Date")) {
                                    registro.setInputType(FilterInputType.CALENDAR);
                                    if (objetoValor != null) {
                                        var data = (Date) objetoValor;
                                        registro.setValorAtual(new SimpleDateFormat("dd/MM/yyyy").format(data));
                                    }
                                } else if (field.getType().getSimpleName().equals("Boolean")) {
                                    registro.setInputType(FilterInputType.BOOLEAN_RADIO);
                                    if (objetoValor != null) {
                                        registro.setValorAtual(objetoValor.toString());
                                    }
                                } else if (i instanceof DadoAlteravelItemComValorSelecionavel) {
                                    DadoAlteravelItemComValorSelecionavel dadoSelecionavel = (DadoAlteravelItemComValorSelecionavelBasic) i;
                                    registro.setInputType(dadoSelecionavel.getInputType());
                                    registro.setInputSize(getFieldSize(field));
                                    registro.setValues(dadoSelecionavel.getValues());
                                    registro.setValueLabel(dadoSelecionavel.getValueLabel());
                                    registro.setValueID(dadoSelecionavel.getValueID());
                                    if (objetoValor != null) {
                                        // For this type the stored value is its id rather than its
                                        // toString output.
                                        if (objetoValor instanceof SituacaoEnsinoSuperior) {
                                            var situacaoEnsinoSuperior = (SituacaoEnsinoSuperior) objetoValor;
                                            registro.setValorAtual(String.valueOf(situacaoEnsinoSuperior.getId()));
                                        } else {
                                            registro.setValorAtual(objetoValor.toString());
                                        }
                                    }
                                } else {
                                    // Fields with no special type and no selectable item fall back
                                    // to a text input sized by getFieldSize.
                                    registro.setInputType(FilterInputType.TEXT);
                                    registro.setInputSize(getFieldSize(field));
                                    if (objetoValor != null) {
                                        registro.setValorAtual(objetoValor.toString());
                                    }
                                }
                                
                                this.registros.add(registro);
                                count--;
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    System.out.println(ExceptionUtils.getRootCauseMessage(ex));
                } catch (IllegalAccessException ex) {
                    System.out.println(ExceptionUtils.getRootCauseMessage(ex));
                } catch (InvocationTargetException ex) {
                    throw new RuntimeException(ex);
                } catch (InstantiationException ex) {
                    throw new RuntimeException(ex);
                } catch (NoSuchMethodException ex) {
                    throw new RuntimeException(ex);
                }
            }

            // The check runs only after all of a field's annotations have been handled.
            if (count == NumberUtils.INTEGER_ZERO.intValue()) {
                break;
            }
        }
    }

    public int getFieldSize(Field field) {
        int size = 100;
        for (var annotation : field.getAnnotations()) {
            if (annotation instanceof Size) {
                var s = (Size) annotation;
                if (s.max() != NumberUtils.INTEGER_ZERO.intValue()) {
                    size = s.max();
                }
            } else if (annotation instanceof Column) {
                var c = (Column) annotation;
                if (c.length() != NumberUtils.INTEGER_ZERO.intValue() && c.length() != 255) {
                    size = c.length();
                }
            }
        }
        return size;
    }
}
