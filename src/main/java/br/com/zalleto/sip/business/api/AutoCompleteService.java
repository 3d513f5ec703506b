package br.com.zalleto.sip.business.api;

import java.util.List;
import javax.ejb.Local;

/** Entity search by typed text, for autocomplete fields. */
@Local
public interface AutoCompleteService {

    /** Entities of the type with a text attribute starting with the value (any case), at most 10. */
    <T> List<T> getForAutocomplete(Class<T> type, String valor);

    /**
     * Entities of the type with a text attribute holding the value (any case): anywhere in it when
     * qualquerParte, else at its start; at most maxResults.
     */
    <T> List<T> getForAutocomplete(Class<T> type, String valor, boolean qualquerParte, int maxResults);
}
