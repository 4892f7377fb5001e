/*
 * Template for a user-defined processing step over a ProcessRecord. processData sorts the input
 * rows by t0 and copies every field present in both the input and output definitions into new
 * output objects. It then passes the record to processMain and sends the returned record's output
 * rows to Kafka under the record key. The field mapping and the producer are cached on the
 * instance after the first call. The three method maps belong to the caller and are filled only
 * while empty, so they persist and are reused across calls.
 */
package com.eldelia.ignite.process;

import com.eldelia.ignite.meta.IgniteMetaHandler;
import com.eldelia.ignite.record.ProcessRecord;
import com.eldelia.ignite.record.ProcessRecordHandler;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.core.meta.entity.OutputField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class ProcessFlow {
    private KafkaProducerWrapper sender;
    /**
     * Input fields whose Java field name also appears in the output definition. Built once from
     * the first record's input and output IDs, then reused for every later record.
     */
    private List<InputField> mappingFields = new ArrayList<InputField>();

    /**
     * 사용자가 정의한 Flow 작업이 진행됨.
     */
    protected abstract ProcessRecord processMain(ProcessRecord pr);

    public void processData(ProcessRecord pr, IgniteMetaHandler meta,
                            Class<?> inClass, Map<String, Method> inClassGetMethodMap,
                            Class<?> outClass, Map<String, Method> outClassGetMethodMap, Map<String, Method> outClassSetMethodMap)
            throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        // Sorts the caller's list in place, ascending by t0, before any mapping happens.
        pr.inData().sort(Comparator.comparingLong(t -> t.t0));
        // inData -> outData
        if (mappingFields.isEmpty()) createInOutFields(meta.getInputFieldList(pr.getInputID()), meta.getOutputFieldList(pr.getOutputID()));
        // set method map
        if (outClassSetMethodMap.isEmpty()) storeOutClassSetMethods(mappingFields, outClass, outClassSetMethodMap);
        // Output objects start with only the mapped fields set through the setter map; everything
        // else is left for processMain.
        pr.setOutData(ProcessRecordHandler.createOutDataFromInData(pr.inData(), mappingFields, inClass, inClassGetMethodMap, outClass, outClassSetMethodMap));

        // processing main
        pr = processMain(pr);

        // send data
        if (sender == null) sender = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer(meta.getMetaID(), pr.getOutputID());
        // The getter map covers every output field, while the setter map covers only the mapped
        // fields.
        if (outClassGetMethodMap.isEmpty()) storeOutClassGetMethods(meta.getOutputFieldList(pr.getOutputID()), outClass, outClassGetMethodMap);

        sender.sendEventMessageWithKey(
                ProcessRecordHandler.convertObjectsToEventMessages(pr.outData(), meta.getOutputFieldList(pr.getOutputID()),
                        outClass, outClassGetMethodMap), pr.key());
    }

    /**
     * Keeps input order and stops at the first matching output name, so each input field is added
     * at most once. For example, inputs [a,b,c] and outputs [c,a] give [a,c].
     */
    private void createInOutFields(List<InputField> inputFieldList, List<OutputField> outputFieldList) {
        for (InputField inField : inputFieldList) {
            for (OutputField outField : outputFieldList) {
                if (inField.getJavaFieldName().equals(outField.getJavaFieldName())) {
                    mappingFields.add(inField);
                    break;
                }
            }
        }
    }

    private void storeOutClassSetMethods(
            List<InputField> inFields, Class<?> outClass, Map<String, Method> outClassSetMethodMap) throws NoSuchMethodException {
        for (int i=0; i<inFields.size(); i++) {
            InputField inField = inFields.get(i);
            // Needs a public setter whose name comes from setMethodName and whose parameter type
            // matches the field's declared type; otherwise it throws NoSuchMethodException.
            Method method = outClass.getMethod(
                    ProcessRecordHandler.setMethodName(inField.getJavaFieldName()),
                    MetaHandler.convertFieldTypeToClass(inField.getFieldType()));
            outClassSetMethodMap.put(inField.getJavaFieldName(), method);
        }
    }

    private void storeOutClassGetMethods(
            List<OutputField> outFields, Class<?> outClass, Map<String, Method> outClassGetMethodMap) throws NoSuchMethodException {
        for (int i=0; i<outFields.size(); i++) {
            OutputField outField = outFields.get(i);
            // Needs a public no-argument getter named by getMethodName.
            Method method = outClass.getMethod(ProcessRecordHandler.getMethodName(outField.getJavaFieldName()));
            outClassGetMethodMap.put(outField.getJavaFieldName(), method);
        }
    }

    /**
     * Returns true for null, for a string that is empty after trimming (so "  " counts), and for
     * an empty Collection. Every other value returns false, including maps and arrays.
     */
    protected boolean isEmpty(Object o) {
        boolean b = false;
        if (o == null) {
            b = true;
        } else if (o instanceof String){
            String t = (String)o;
            if (t.trim().equals("")) b = true;
        } else if (o instanceof Collection<?>) {
            Collection<?> t = (Collection<?>)o;
            b = t.isEmpty();
        }
        return b;
    }
}
