package com.cisco.prompt.steps;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Base class for prompt steps: shared version and type-name metadata, context variable lookup,
 * locale parsing and versioned serialization.
 */
public abstract class CorePromptStep extends WFJBStep
 {  //  corporate information
private static final String COMPANY_NAME = "Example Corp";
private static final String VERSION      = "1.0";

     //  version numbers
private static final int MAJORVERSION = 1;
private static final int MINORVERSION = 0;

     //  name of step
private transient String stepName = null;

    // constants
protected static final String NULL_STRING = "";

public static final String SUCCESSFUL_OUTPUT_LABEL = "Successful";
public static final String UNSUCCESSFUL_OUTPUT_LABEL = "Unsuccessful";
public static final int SUCCESSFUL_OUTPUT = 0;
public static final int UNSUCCESSFUL_OUTPUT = 1;
public static final String EMPTY_ENTRY = "";

/**
 * Changing this breaks deserialization of steps already saved with this class.
 */
private static final long serialVersionUID = 6281074463832551989L;

     //  tSP logging service
protected transient WFTracingLog tLog = null;

public int getMajorVersion()
 {  return MAJORVERSION;
   }

public int getMinorVersion()
 {  return MINORVERSION;
   }

public String getCompanyName()
 {  return COMPANY_NAME;
   }

public String getTypeName()
 {  // only get the step name once
    // The name is cached in a transient field, so it is looked up again after deserialization.
    if (stepName==null)
     {  // initialize step name
        // Set to empty before the lookup, so a failed introspection still yields "" and is not
        // retried on every call.
        stepName="";

        // get step name and assign to stepName
        try
         {  BeanDescriptor bd = Introspector.getBeanInfo(getClass()).getBeanDescriptor();
            // Without a bean descriptor the name stays empty.
            if (bd!=null)
             {  stepName=bd.getDisplayName();
               }
           }
        catch (IntrospectionException e)
         {
            }
        catch (Exception e)
         {
            }

      } // end if


    // return step name
   return stepName;
   }

public String getDescription()
 {  return getTypeName();
   }

/**
 * Returns the index of a variable in the workflow's private context. Throws
 * WFObjectNotFoundException when the name is absent, so the index is never -1.
 */
public int preprocessPrivate(String variableName) throws WFPreprocessException
 {  // get container
    WFWorkflow myWorkflow = getContainer();

    // get private context
    WFContextDefinition myContext = myWorkflow.getContextDefinitionPrivate();

    int index=myContext.indexOf(variableName);

    if (index==-1)
     throw new WFObjectNotFoundException();

    return index;
   }

/**
 * Same as preprocessPrivate, but looks the name up in the public context definition.
 */
public int preprocessPublic(String variableName) throws WFPreprocessException
 {  // get container
    WFWorkflow myWorkflow = getContainer();

    // get public context
    WFContextDefinition myContext = myWorkflow.getContextDefinition();

    int index=myContext.indexOf(variableName);

    if (index==-1)
     throw new WFObjectNotFoundException();

    return index;
   }

  /**
     * Gets the runtime container of this step's workflow.
     * @return the WFWorkflowRTContainer of the parent workflow, or null
     * if the parent container is missing or not a runtime container
     */
     private WFWorkflowRTContainer getWorkflowRTContainer()
      {  // get the container of this step
         WFWorkflow myContainer = getContainer();

         WFWorkflowContainer wfc = myContainer.getContainer();

	 // The instanceof test alone already excludes null; containers of any other type give null.
	 if(wfc != null && wfc instanceof WFWorkflowRTContainer){

	     return (WFWorkflowRTContainer)wfc;
	 }
	 else{ 
	     return null;
	 }
      }


/**
 * Fails with a NullPointerException when the workflow is not held by a runtime container, because
 * getWorkflowRTContainer then returns null.
 */
protected void registerTracingService(String stepname)
 {  WFWorkflowRTContainer rtc = getWorkflowRTContainer();
    tLog = rtc.addTracingService(stepname);
   }

  /**
   * <code>getLocaleFromStringRepresentation</code> takes a string
   * representing a Locale.The format for a locale string looks
   * like: "RealLanguageName (languagecode_country)" and this method
   * extract the languagecode_country part.
   *
   * @param languageText a <code>String</code> representation of a Locale.
   * @return a <code>Locale</code> if the argument represents such, otherwise returns null
   */
protected Locale getLocaleFromStringRepresentation(String languageText)
 {  if ((languageText==null) || (languageText.equals("")))
     return null;

    // Trimmed before the length check, so an input of only blanks also returns null.
    languageText=languageText.trim();

    if (languageText.length()==0)
     return null;

    int leftBracketIndex=languageText.indexOf('(',0);
    // Only the first '(' and the first ')' are used. If ')' is missing or comes before '(',
    // substring throws and the result is null.
    int rightBracketIndex=languageText.indexOf(')',0);

    String localeCode=null;

    if (leftBracketIndex<0)
     {  // There is no bracket, assume this is a languagecode_country String
        localeCode=languageText;
       }
    else
     {  try
         {  // get the substring of the extracted locale
            // For example, "English (en_US)" gives "en_US".
            localeCode=languageText.substring(leftBracketIndex+1,rightBracketIndex);
         } catch (IndexOutOfBoundsException e)
         {  // error occurred, return null
            localeCode=null;
         }
       } // end if

    if (localeCode!=null)
     {  localeCode=localeCode.trim();

        // look for underscore
        int underscoreIndex1=localeCode.indexOf('_',0);

        if (underscoreIndex1<0)
         {  // there is no underscore, so there is no country code or variant
            // For example, "fr" gives a locale with language "fr" and an empty country.
            return new Locale(localeCode,EMPTY_ENTRY);
           }
        else
         {  int underscoreIndex2 = localeCode.indexOf('_',underscoreIndex1+1);

            if (underscoreIndex2<0)
             {  // there is no variant present
                String languageCode = localeCode.substring(0,underscoreIndex1);
                String countryCode = localeCode.substring(underscoreIndex1+1);

                // For example, "en_US" gives language "en" and country "US".
                return new Locale(languageCode,countryCode);
               }
            else
             {  // there is a variant code
                String languageCode = localeCode.substring(0,underscoreIndex1);
                String countryCode = localeCode.substring(underscoreIndex1+1,underscoreIndex2);

                // The variant is everything after the second underscore, so
                // "es_ES_Traditional_WIN" gives the variant "Traditional_WIN".
                String variationCode = localeCode.substring(underscoreIndex2+1);

                return new Locale(languageCode,countryCode,variationCode);
               }
           }
       }
    else
     {  return null; // we have no code to use for making a Locale
       }
   }



 /**
  * deserialization to provide data migration ability.
  * @param in a <code>ObjectInputStream</code> the stream containing the object to be
  * deserialized
  * @exception IOException thrown if IO error occurs
  * @exception ClassNotFoundException thrown if class not found
  */
private void readObject( ObjectInputStream in) throws IOException, ClassNotFoundException
 {  int objectVersion=in.readInt();

    // A version int is written before the data so older layouts can still be read. These private
    // hooks cover only this class's own fields.
    if(objectVersion==getVersionID())
     {  readObjectCurrentVersion(in);
       }
    else
     {  readObjectIncompatibleVersion(objectVersion,in);
       }
   }

 /**
  * serialization to provide data migration ability.
  * @param out an <code>ObjectOutputStream</code> into which the object is
  * to be serialized
  * @exception IOException thrown if IO error occurs
  */
private void writeObject( ObjectOutputStream out ) throws IOException
 {  out.writeInt(getVersionID());
    // Always writes the current layout, which has no fields at this level, only the version int.
    writeObjectCurrentVersion(out);
   }


 /**
  * deserialization to provide forward compatible versioning support.
  * @param stream an <code>ObjectInputStream</code> from which the object is
  * to be deserialized
  * @exception IOException thrown if IO error occurs
  * @exception ClassNotFoundException thrown if class not found
  */
  private void readObjectCurrentVersion( ObjectInputStream stream) throws IOException, ClassNotFoundException
   {  /*
       * currently no data members for this version
      */
     }

  /**
   * serialization to provide forward compatible versioning support.
   * @param stream an <code>ObjectOutputStream</code> into which the object is
   * to be serialized
   * @exception IOException thrown if IO error occurs
   */
private void writeObjectCurrentVersion( ObjectOutputStream stream) throws IOException
 {
    /*
       * currently no data members for this version
      */
 }

  /**
  * deserialization to provide backward compatible versioning support.
  * @param versionID an integer representing the ID of the version number
  * associated with the data stored in the argument stream object.
  * @param stream a <code>ObjectInputStream</code> into which the object is
  * to be deserialized
  * @exception IOException thrown if IO exception occurs
  * @exception ClassNotFoundException thrown if class not found
  */
private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
 {  switch(versionID)
     {     case CURRENT_VERSION:
                 readObjectCurrentVersion(stream);
                 // An unknown version reads nothing, so the object keeps its default field values.
                 break;
          default:
                 break;
          } // end switch
   }


  /**
   * returns the version ID of the current data layout; the constant
   * returned by this method must be incremented every time the data
   * layout of a derived class instance changes.
   * @return an <code>int</code> representing the current version.
   */
private int getVersionID()
   {  return CURRENT_VERSION;
    }



  /**
  * Media source selection: entered manually or taken from a variable.
  */
public final static int MEDIA_MANUAL = 0;
/**
 * These values select the media source and may be stored in saved steps, so do not renumber them.
 */
public final static int MEDIA_VARIABLE = 1;



        /**
         * Current version data provided for versioning.
         */
 private static final int CURRENT_VERSION = 1;
 
/**
 * Selector codes for getVariableNamesFromContext. ALL_TYPE must stay the highest value, since it
 * means "every variable".
 */
public static final int STRING_TYPE=0;
public static final int INT_TYPE=1;
public static final int CONTACT_TYPE=2;
public static final int BOOLEAN_TYPE=3;
public static final int DOCUMENT_TYPE=4;
public static final int USER_TYPE=5;
public static final int LOCALE_TYPE=6;
public static final int CALL_TYPE=7;
public static final int EMAIL_TYPE=8;
public static final int HTTP_TYPE=9;
public static final int DATE_TYPE=10;
public static final int TIME_TYPE=11;
public static final int SESSION_TYPE=12;
public static final int GRAMMAR_TYPE=13;
public static final int ALL_TYPE = 14;

 /**
  * Returns the names of public context variables whose declared type matches the selector. Returns
  * null when there is no workflow or context. An unknown selector, or one for an unlisted kind
  * (contact, call, email, http), gives an empty array.
  */
 public String[] getVariableNamesFromContext(int type)
  {  WFWorkflow container = getContainer();

     if (container==null)
      {  // if the workflow reference is null possible return null
         // as it is not possible to obtain a context definition at this point
         return null;
        }

     WFContextDefinition context = container.getContextDefinition();

     if (context==null)
      {  // since there is no public context return null
         return null;
        }

     Enumeration nameEnum = context.getNames();
     //  result holds all of the possible elements, will be converted to a string array
     Vector result = new Vector();

     // loop through all variables in the workflow
     while (nameEnum.hasMoreElements())
      {  // get the name of the workflow variable
         String name = (String) nameEnum.nextElement();
         String typeName = context.getTypeName(name);
         // The return value is ignored; filtering is done only by comparing the type name.
         context.getType(name);
         String typeToGet="";

         switch (type)
          {  case CorePromptStep.STRING_TYPE:
                 typeToGet="java.lang.String";
                 // An exact match on the class name, so subclasses of the type are not listed.
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.INT_TYPE:
                 typeToGet="java.lang.Integer";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.CONTACT_TYPE:
                 // contact variables are not listed
                 break;
             case CorePromptStep.BOOLEAN_TYPE:
                 typeToGet="java.lang.Boolean";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.DOCUMENT_TYPE:
                 typeToGet="com.cisco.doc.Document";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.USER_TYPE:
                 typeToGet="com.cisco.user.User";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.LOCALE_TYPE:
                 typeToGet="java.util.Locale";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.CALL_TYPE:
                 // call variables are not listed
                 break;
             case CorePromptStep.EMAIL_TYPE:
                 // email variables are not listed
                 break;
              case CorePromptStep.HTTP_TYPE:
                 // http variables are not listed
                 break;
             case CorePromptStep.TIME_TYPE:
                 typeToGet="java.sql.Time";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.DATE_TYPE:
                 typeToGet="java.util.Date";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.SESSION_TYPE:
                 typeToGet="com.cisco.session.Session";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.GRAMMAR_TYPE:
                 typeToGet="com.cisco.grammar.Recognizable";
                 if (typeName.equals(typeToGet))
                  result.addElement(name);
                 break;
             case CorePromptStep.ALL_TYPE:
                 result.addElement(name);
                 break;

          } // end switch type

       } // end while

     // The Vector is copied into a right-sized String array for callers that expect a plain array.
     result.trimToSize();
     String[] resultArray = new String[result.size()];
     result.copyInto(resultArray);
     return resultArray;
    }



}
