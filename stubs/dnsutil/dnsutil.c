/*
 * Stand-in for the app's native library libdnsutil (com.util.dns.DnsUtil): PTR, A and TXT lookups
 * sent to the DNS server the caller names, through libresolv.
 * The callers pass getPtrRecord(query name, server) and getTxtRecord(server, name); getARecord
 * takes (server, name) like the TXT lookup.
 */
#include <jni.h>
#include <string.h>
#include <arpa/inet.h>
#include <arpa/nameser.h>
#include <netinet/in.h>
#include <resolv.h>

static jstring lookup(JNIEnv *env, jstring jserver, jstring jname, int type)
{
    if (jserver == NULL || jname == NULL)
        return NULL;
    const char *server = (*env)->GetStringUTFChars(env, jserver, NULL);
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    char result[1024] = "";
    int found = 0;
    struct __res_state state;
    memset(&state, 0, sizeof(state));
    if (res_ninit(&state) == 0) {
        struct in_addr addr;
        if (inet_aton(server, &addr)) {
            state.nsaddr_list[0].sin_family = AF_INET;
            state.nsaddr_list[0].sin_addr = addr;
            state.nsaddr_list[0].sin_port = htons(NS_DEFAULTPORT);
            state.nscount = 1;
            state.retry = 1;
            state.retrans = 2;
        }
        unsigned char answer[NS_PACKETSZ * 4];
        int len = res_nquery(&state, name, ns_c_in, type, answer, sizeof(answer));
        ns_msg msg;
        if (len > 0 && ns_initparse(answer, len, &msg) == 0) {
            for (int i = 0; i < ns_msg_count(msg, ns_s_an) && !found; i++) {
                ns_rr rr;
                if (ns_parserr(&msg, ns_s_an, i, &rr) != 0 || ns_rr_type(rr) != type)
                    continue;
                const unsigned char *rd = ns_rr_rdata(rr);
                int rdlen = ns_rr_rdlen(rr);
                if (type == ns_t_ptr) {
                    found = dn_expand(ns_msg_base(msg), ns_msg_end(msg), rd, result, sizeof(result)) > 0;
                } else if (type == ns_t_a && rdlen == 4) {
                    found = inet_ntop(AF_INET, rd, result, sizeof(result)) != NULL;
                } else if (type == ns_t_txt) {
                    /* a TXT record is a row of length-prefixed strings: join them */
                    size_t out = 0;
                    for (int p = 0; p < rdlen;) {
                        int n = rd[p++];
                        if (p + n > rdlen || out + n >= sizeof(result))
                            break;
                        memcpy(result + out, rd + p, n);
                        out += n;
                        p += n;
                    }
                    result[out] = '\0';
                    found = 1;
                }
            }
        }
        res_nclose(&state);
    }
    (*env)->ReleaseStringUTFChars(env, jserver, server);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return found ? (*env)->NewStringUTF(env, result) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_util_dns_DnsUtil_getPtrRecord(JNIEnv *env, jobject self, jstring name, jstring server)
{
    return lookup(env, server, name, ns_t_ptr);
}

JNIEXPORT jstring JNICALL Java_com_util_dns_DnsUtil_getARecord(JNIEnv *env, jobject self, jstring server, jstring name)
{
    return lookup(env, server, name, ns_t_a);
}

JNIEXPORT jstring JNICALL Java_com_util_dns_DnsUtil_getTxtRecord(JNIEnv *env, jobject self, jstring server, jstring name)
{
    return lookup(env, server, name, ns_t_txt);
}
