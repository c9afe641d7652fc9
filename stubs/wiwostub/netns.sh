#!/bin/sh
# Network for the stand-in smart socket (SmartSocketStub): the app binds UDP 10000 on all addresses
# of this machine, so the socket gets its own network namespace "wiwo" joined by a veth pair.
# The phone's Wi-Fi, as the run gives it to Robolectric's shadows, is 10.77.0.1 in 10.77.0.0/24:
# the app broadcasts discovery to 10.77.0.255 and the socket (10.77.0.2) answers.
# The host keeps 10.77.0.1 as a /32 with a route to the subnet, and sends 10.77.0.255 as an
# Ethernet broadcast, so the app's channel (which never sets SO_BROADCAST) may send it.
# Needs root and iproute2. Safe to run again.
#   start the socket:  ip netns exec wiwo java -cp target/classes wiwostub.SmartSocketStub 0.0.0.0
set -e
ip netns list | grep -qw wiwo || ip netns add wiwo
if ! ip link show wiwo0 >/dev/null 2>&1; then
    ip link add wiwo0 type veth peer name wiwo1
    ip link set wiwo1 netns wiwo
fi
ip addr replace 10.77.0.1/32 dev wiwo0
ip link set wiwo0 up
ip route replace 10.77.0.0/24 dev wiwo0 src 10.77.0.1
ip neigh replace 10.77.0.255 lladdr ff:ff:ff:ff:ff:ff dev wiwo0 nud permanent
ip netns exec wiwo ip addr replace 10.77.0.2/24 brd + dev wiwo1
ip netns exec wiwo ip link set wiwo1 up
ip netns exec wiwo ip link set lo up
