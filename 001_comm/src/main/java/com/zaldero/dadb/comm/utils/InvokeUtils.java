/*
 * Maps JDBC result rows onto objects or maps by reflection, and finds public methods by name and
 * parameter types, keeping every lookup in one shared static map. getObjectListFromResultSet
 * matches each column label to a declared field, ignoring case. It picks a setter name and a
 * parameter type from the column's SQL type, then fetches the setter through
 * getMethodByNameAndType and invokes it. getMapListFromResultSet copies each row into a map keyed
 * by column label. The getMethod overloads resolve the class and parameter types from names or
 * Class objects and cache the result under a string key.
 */
package com.zaldero.dadb.comm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用的反射调用methodName方法
 * @Title InvokeUtils
 */
public class InvokeUtils {
	/**
	 * Shared by all lookup methods; keys combine class, method name and parameter types, so
	 * overloads get separate entries. A failed lookup stores null, and since get also returns null
	 * for it, the reflective lookup is repeated on every later call with that key.
	 */
	private static Map<String, Method> methodMap = Collections.synchronizedMap(new HashMap<String, Method>());
	
	/**
	 * input ResultSet and target object Class<T>,then output List<T>
	 * @param clazz
	 * @param resultSet
	 * @return List<T>
	 */
    public static <T> List<T> getObjectListFromResultSet(Class<T> clazz, ResultSet resultSet) {
    	// used for fieldname mapping
    	Map<String,String> fieldMap = Collections.synchronizedMap(new HashMap<String, String>());
		// Only fields declared in clazz itself are read, not inherited ones. Keys are lowercased
		// so USERNAME or username both match a field userName; underscores are kept, so USER_NAME
		// would not match it.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			fieldMap.put(field.getName().toLowerCase(), field.getName());
		}
    	
        List<T> list = new ArrayList<T>();
        try {
            while (resultSet.next()) {
                // clazz needs an accessible no-argument constructor; an object is created and
                // added for every row even if no column matches a field.
                T object = clazz.newInstance();
                int columnCount = resultSet.getMetaData().getColumnCount();
                String[] colLabels = new String[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    // set label
                    String colLabel = resultSet.getMetaData().getColumnLabel(i);
                    // The value is then read by this label, not by index i; when two columns share
                    // a label, JDBC returns the first matching column for both.
                    colLabels[i-1] = colLabel;
                    
                    // set value
                    Object colValue = resultSet.getObject(colLabel);
                    
                    // deduce the Class<?>
                    int type = resultSet.getMetaData().getColumnType(i);
                    // Setters are matched by exact parameter type: a VARCHAR column needs a setter
                    // taking String and an INTEGER column one taking Integer, so a setter taking
                    // primitive int is not found.
                    Class<?> parameterTypes = null;
                    // Other types leave parameterTypes null, so only a no-argument method of that
                    // name is looked up.
                    switch (type) {
	                    case Types.LONGVARCHAR: case Types.VARCHAR:
	                    	parameterTypes = String.class;
	                    	break;
	                    case Types.INTEGER:
	                    	parameterTypes = Integer.class;
	                    	break;
	                    case Types.NUMERIC:
	                    	// The setter must take Long, not long, to be found; the driver's
	                    	// BigDecimal is handed over as a Long.
	                    	parameterTypes = Long.class;
	                    	if (null != colValue) {
	                    		// longValue drops any fraction, so a NUMERIC value of 12.7 reaches
	                    		// the setter as 12.
	                    		colValue = ((Number) colValue).longValue();
	                    	}
	                    	break;
						default:
							break;
                    }
                    
                    // 考虑的多种字段命名风格，做一层映射,若找不到此key直接跳过
                    String colName = fieldMap.get(colLabel.toLowerCase());
                    // For a field userName, a column USERNAME passes here and gives the setter
                    // name setUserName (first letter upper-cased, rest unchanged).
                    if (null == colName || "".equals(colName)) {
						continue;
					}
                    
                    // deduce the method name
                    String methodName = "set" + colName.substring(0, 1).toUpperCase() + colName.substring(1);
                    
                    // get the Method object by className+methodName+Class<?>pramaType
                    Method method = getMethodByNameAndType(methodName, parameterTypes, clazz);
                    // A missing or non-public setter yields null and the column is skipped;
                    // getMethod only sees public methods, inherited ones included.
                    if (null != method) {
                        // method invoke setProperty
                        method.invoke(object, colValue);
                    }
                }
                list.add(object);
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside a setter, ends the whole loop: the rows
            // finished before it are returned and the failing row is dropped.
            e.printStackTrace();
        }
        return list;
    }
    
    /**
	 * input ResultSet, translate each row to a Map<String,Object>,
	 * and append it to the List<Map<String,Object>>
	 * @param resultSet
	 * @return List<Map<String,Object>>
	 */
    public static List<Map<String, Object>> getMapListFromResultSet(ResultSet resultSet) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            Map<String, Object> rowMap = null;
            while (resultSet.next()) {
                // Each row gets its own map keyed by the label exactly as the driver reports it,
                // so callers must use that case; duplicate labels collapse into one entry.
                rowMap = Collections.synchronizedMap(new HashMap<String, Object>());
                int columnCount = resultSet.getMetaData().getColumnCount();
                String[] colLabels = new String[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    // set label
                    String colLabel = resultSet.getMetaData().getColumnLabel(i);
                    colLabels[i-1] = colLabel;
                    
                    // set value
                    Object colValue = resultSet.getObject(colLabel);
                    
                    rowMap.put(colLabel, colValue);
                }
				list.add(rowMap);
            }
        } catch (Exception e) {
            // On any exception the rows already read are returned.
            e.printStackTrace();
        }
        return list;
    }
    
    /**
	 * input parameter <formalTypesClass,methodName>,deduce the real method by self,
	 * the lookup result is cached in memory and retrieved on the next call.
	 * @param methodName
	 * @param parameterTypesClazz may be null
	 * @param objClazz
	 * @return the method, or null if not found
	 */
    public static Method getMethodByNameAndType(String methodName, Class<?> parameterTypesClazz, Class<?> objClazz) {
    	Method method = null;
    	String methodAllName = null;
    	// Key example: a.b.User~setAge~Integer, built from package name, simple class name and the
    	// parameter type's simple name; this method handles at most one parameter.
    	if (null != parameterTypesClazz) {
    		methodAllName = (objClazz.getPackage().getName() + "." + objClazz.getSimpleName() + "~" + methodName + "~" + parameterTypesClazz.getSimpleName());
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				// The parameter type must match exactly, so setAge(int) is not found when
    				// Integer is passed.
    				method = objClazz.getMethod(methodName, parameterTypesClazz);
				} catch (Exception e) {
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
    	} else {
    		// Without a parameter type the key ends with a bare ~ and only a public no-argument
    		// method is found.
    		methodAllName = (objClazz.getPackage().getName() + "." + objClazz.getSimpleName() + "~" + methodName + "~");
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				method = objClazz.getMethod(methodName);
				} catch (Exception e) {
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
		}
		return method;
    }


    /**
     * get method by parameter
     * @param packageName
     * @param className
     * @param methodName
     * @param parameterTypes .may be null
     * @return
     */
    public static Method getMethod(String packageName, String className, String methodName, String[] parameterTypes) {
    	Method method = null;
    	String methodAllName = null;
    	// An empty array also takes this branch. Example: package a.b, class C, method run, types
    	// {java.lang.String} gives a.b.C~run~java.lang.String|. For a top-level class that is the
    	// same key the Class-based overloads build, so all three share entries.
    	if (null != parameterTypes) {
    		StringBuffer sb = new StringBuffer();
    		for(String parameterType:parameterTypes){
    			sb.append(parameterType+"|");
    		}
    		String paramsType = sb.toString();

    		// With a blank package, className must already be fully qualified for Class.forName.
    		if(null != packageName && !"".equals(packageName.trim())){
    			methodAllName = (packageName+"."+className+"~"+ methodName + "~" + paramsType);
    		} else {
    			methodAllName = (className+"~"+ methodName + "~" + paramsType);
    		}
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				// load class
    				Class<?> objClazz = null;
    				if(null != packageName && !"".equals(packageName.trim())) {
    					objClazz = Class.forName(packageName+"."+className);
    				} else {
    					objClazz = Class.forName(className);
    				}

    				// Each name goes through Class.forName, so it must be a fully qualified class
    				// name such as java.lang.Integer; primitive names like int can't be loaded
    				// this way and a failed name leaves its slot null.
    				Class<?>[] paramTypes = new Class[parameterTypes.length];
					for (int i = 0; i < parameterTypes.length; i++) {
						try {
							paramTypes[i] = Class.forName(parameterTypes[i]);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
    				method = objClazz.getMethod(methodName, paramTypes);
				} catch (Exception e) {
					e.printStackTrace();
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
    	} else {
    		// Without types the key has no trailing ~, so it differs from the key an empty array
    		// gives; failures in this branch are not printed.
    		if(null != packageName && !"".equals(packageName.trim())){
    			methodAllName = (packageName+"."+className+"~"+ methodName);
    		} else {
    			methodAllName = (className+"~"+ methodName);
    		}
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				Class<?> objClazz = null;
    				if(null != packageName && !"".equals(packageName.trim())) {
        				objClazz = Class.forName(packageName+"."+className);
        			} else {
        				objClazz = Class.forName(className);
        			}
    				method = objClazz.getMethod(methodName);
				} catch (Exception e) {
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
		}
		return method;
    }

    /**
     * get method by parameter
     * @param clazz
     * @param methodName
     * @param parameterTypes .may be null
     * @return
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
    	Method method = null;
    	String methodAllName = null;
    	// The key uses Class.getName for the target and each type, each followed by |, e.g.
    	// java.lang.String|java.lang.Integer| for two parameters.
    	if (null != parameterTypes) {
    		StringBuffer sb = new StringBuffer();
    		for(Class<?> parameterType:parameterTypes){
    			sb.append(parameterType.getName()+"|");
    		}
    		String paramsType = sb.toString();
    		methodAllName = (clazz.getName()+"~"+ methodName + "~" + paramsType);
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				method = clazz.getMethod(methodName, parameterTypes);
				} catch (Exception e) {
					e.printStackTrace();
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
    	} else {
    		methodAllName = (clazz.getName()+"~"+ methodName);
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				method = clazz.getMethod(methodName);
				} catch (Exception e) {
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
		}
		return method;
    }
    
    /**
     * get method by parameter
     * @param clazz
     * @param methodName
     * @param parameterTypes .may be null
     * @return
     */
    public static Method getMethod(Class<?> clazz, String methodName, String[] parameterTypes) {
    	Method method = null;
    	String methodAllName = null;
    	// The strings go into the key as given, so they must equal Class.getName output
    	// (java.lang.String, not String) to share entries with the Class[] overload.
    	if (null != parameterTypes) {
    		StringBuffer sb = new StringBuffer();
    		for(String parameterType:parameterTypes){
    			sb.append(parameterType+"|");
    		}
    		String paramsType = sb.toString();
    		methodAllName = (clazz.getName()+"~"+ methodName + "~" + paramsType);
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				Class<?>[] paramTypes = new Class[parameterTypes.length];
					for (int i = 0; i < parameterTypes.length; i++) {
						try {
							paramTypes[i] = Class.forName(parameterTypes[i]);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
    				method = clazz.getMethod(methodName, paramTypes);
				} catch (Exception e) {
					e.printStackTrace();
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
    	} else {
    		methodAllName = (clazz.getName()+"~"+ methodName);
    		method = methodMap.get(methodAllName);
    		if(null == method) {
    			try {
    				method = clazz.getMethod(methodName);
				} catch (Exception e) {
					method = null;
				}
    			methodMap.put(methodAllName, method);
    		}
		}
		return method;
    }
}
